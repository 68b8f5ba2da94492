/*
 * Tests Browser against a Robolectric activity, reading its WebView by reflection and using the
 * view's shadow to fire page callbacks and inspect what reached the page. Each test starts from a
 * Browser that the @Before method creates and idles, and @After destroys it. The tests cover
 * loading and lifecycle, page status, title and icon, typed input as key events, calls made from
 * another thread, creation without a native texture, downloads, and calls after Destory.
 */
package com.alvinor.vrbrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvinor.mediaplayeradapter.NativePlayerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Browser browser = new Browser(activity);
    private WebView webView;
    private ShadowEditableWebView page;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The polling thread posts to the UI thread; runs that until the condition holds. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 20 ms give the condition about two seconds; the final check is
        // returned so that the caller's assert reports the outcome.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        return condition.getAsBoolean();
    }

    /**
     * Action 0 is ACTION_DOWN, 1 is ACTION_UP, and meta 1 is META_SHIFT_ON, so each typed key
     * shows as a down-up pair.
     */
    static String key(int action, int code, int meta) {
        return action + ":" + code + ":" + meta;
    }

    private List<String> keys() {
        List<String> keys = new ArrayList<>();
        for (KeyEvent event : page.keyEvents) {
            keys.add(key(event.getAction(), event.getKeyCode(), event.getMetaState()));
        }
        return keys;
    }

    @Before
    public void create() throws ReflectiveOperationException {
        // The user agent is set before Create, and the first test checks that the created view
        // carries it.
        browser.SetUserAgent("TestAgent/1.0");
        browser.Create();
        // Idle runs the posted creation before the view is read by reflection.
        idle();
        webView = (WebView) NativePlayerTest.field(browser, "webView");
        page = Shadow.extract(webView);
    }

    @After
    public void destroy() {
        browser.Destory();
        idle();
    }

    @Test
    public void createsTheViewOnTheDisplayAndLoadsUrls() {
        // The view must sit on a 1280 by 720 display, which Create adds when a native texture
        // exists.
        assertEquals(1280, webView.getDisplay().getWidth());
        assertEquals(720, webView.getDisplay().getHeight());
        assertEquals("TestAgent/1.0", webView.getSettings().getUserAgentString());

        browser.LoadUrl("http://127.0.0.1/page");
        browser.Reload();
        browser.Pause();
        browser.Resume();
        // One idle runs all four queued calls before the shadow is checked.
        idle();
        assertEquals("http://127.0.0.1/page", page.getLastLoadedUrl());
        assertEquals(1, page.getReloadInvocations());
        assertTrue(page.wasOnPauseCalled());
        assertTrue(page.wasOnResumeCalled());
    }

    @Test
    public void pageEventsGiveUrlStatusAndTitleAndIconOncePerChange() {
        WebViewClient client = page.getWebViewClient();
        client.onPageStarted(webView, "http://127.0.0.1/a", null);
        assertEquals("http://127.0.0.1/a", browser.GetUrl());
        // Load status reads 1 while loading, 0 once finished and 2 after an error.
        assertEquals(1, browser.GetLoadStatus());
        client.onPageFinished(webView, "http://127.0.0.1/a");
        assertEquals(0, browser.GetLoadStatus());
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://127.0.0.1/a");
        assertEquals(2, browser.GetLoadStatus());

        WebChromeClient chrome = page.getWebChromeClient();
        chrome.onReceivedTitle(webView, "Title");
        assertEquals("Title", browser.GetTitle());
        // The title is handed out once: a second read with no new title gives null.
        assertNull(browser.GetTitle());

        chrome.onReceivedIcon(webView, Bitmap.createBitmap(new int[] {0xFF102030, 0xFFFFFFFF}, 2, 1,
                Bitmap.Config.ARGB_8888));
        Browser.FavIconContent icon = browser.GetFavIcon();
        assertEquals(2, icon.width);
        assertEquals(1, icon.height);
        // A 2x1 icon becomes 8 bytes in alpha, red, green, blue order: 0xFF102030 gives FF 10 20
        // 30, and signed bytes show 0xFF as -1.
        assertArrayEquals(new byte[] {-1, 0x10, 0x20, 0x30, -1, -1, -1, -1}, icon.data);
        // Like the title, the icon is consumed on read.
        assertNull(browser.GetFavIcon());
    }

    @Test
    public void inputIsTypedThroughTheKeyMapAndEditStateFollowsThePage() throws InterruptedException {
        // 'a' maps to KEYCODE_A, 'B' to KEYCODE_B with shift, and '?' to KEYCODE_SLASH with shift;
        // each character yields a down and an up event, and the two deletions add two DEL pairs.
        browser.SendInputText("aB?");
        browser.DeleteInputText(2, 0);
        assertEquals(List.of(key(0, KeyEvent.KEYCODE_A, 0), key(1, KeyEvent.KEYCODE_A, 0),
                key(0, KeyEvent.KEYCODE_B, 1), key(1, KeyEvent.KEYCODE_B, 1),
                key(0, KeyEvent.KEYCODE_SLASH, 1), key(1, KeyEvent.KEYCODE_SLASH, 1),
                key(0, KeyEvent.KEYCODE_DEL, 0), key(1, KeyEvent.KEYCODE_DEL, 0),
                key(0, KeyEvent.KEYCODE_DEL, 0), key(1, KeyEvent.KEYCODE_DEL, 0)), keys());

        assertNull(browser.GetEditText());
        // Committing through the view's input connection is what makes the text visible to
        // GetEditText.
        webView.onCreateInputConnection(new EditorInfo()).commitText("typed", 1);
        assertEquals("typed", browser.GetEditText());

        page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, null));
        // A polling thread sets the editing flag, so the test waits for it instead of asserting at
        // once.
        assertTrue(await(browser::GetIsEditer));
        page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://127.0.0.1/"));
        assertTrue(await(() -> !browser.GetIsEditer()));
    }

    @Test
    public void touchesKeysAndScrollsFromTheHostThreadReachThePageOnTheUiThread() throws Exception {
        ExecutorService host = Executors.newSingleThreadExecutor();
        // All the calls run on a separate thread and return before anything is idled, so the
        // checks below see only what was posted to the UI thread and run by idle.
        host.submit(() -> {
            browser.SendTouchEvent(MotionEvent.ACTION_DOWN, 10, 20);
            browser.SendKeyEvent(KeyEvent.KEYCODE_ENTER);
            browser.SendInputText("a");
            browser.DeleteInputText(1, 0);
            browser.Scroll(30);
        }).get();
        host.shutdown();
        idle();
        // The touch at y 20, the 30 px scroll and the key pairs for ENTER, 'a' and one delete must
        // all reach the page.
        assertEquals(20, page.getLastTouchEvent().getY(), 0);
        assertEquals(30, webView.getScrollY());
        assertEquals(List.of(key(0, KeyEvent.KEYCODE_ENTER, 0), key(1, KeyEvent.KEYCODE_ENTER, 0),
                key(0, KeyEvent.KEYCODE_A, 0), key(1, KeyEvent.KEYCODE_A, 0),
                key(0, KeyEvent.KEYCODE_DEL, 0), key(1, KeyEvent.KEYCODE_DEL, 0)), keys());
    }

    @Test
    public void createWithNoNativeTextureShowsNothing() {
        Browser blank = new Browser(activity) {
            @Override
            public SurfaceTexture nativeGetSurfaceTexture() {
                return null;
            }
        };
        DisplayManager displays = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        int before = displays.getDisplays().length;
        blank.Create();
        idle();
        // With no texture no display is added, so the count is unchanged.
        assertEquals(before, displays.getDisplays().length);
        blank.Destory();
        idle();
    }

    @Test
    public void downloadsQueueInOrderAndGoThroughDownloadManager() {
        DownloadListener listener = page.getDownloadListener();
        listener.onDownloadStart("http://127.0.0.1/a.zip", "TestAgent/1.0", null, "application/zip", 10);
        listener.onDownloadStart("http://127.0.0.1/b.pdf", "TestAgent/1.0", null, "application/pdf", 20);
        // Downloads are handed out in the order the page started them, and the file name is the
        // URL's last segment.
        Browser.DownloadContent first = browser.GetDownloadUrl();
        assertEquals("http://127.0.0.1/a.zip", first.OriginUrl);
        assertEquals("a.zip", first.FileName);
        assertEquals("http://127.0.0.1/b.pdf", browser.GetDownloadUrl().OriginUrl);
        assertNull(browser.GetDownloadUrl());

        long id = browser.DownloadFile("http://127.0.0.1/a.zip", "a.zip", Environment.DIRECTORY_DOWNLOADS);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(Uri.parse("http://127.0.0.1/a.zip"), shadowOf(request).getUri());
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        // Index 2 of the status array holds the DownloadManager status.
        assertEquals(DownloadManager.STATUS_RUNNING, browser.GetDownloadStatus(id)[2]);

        browser.CancelDownload(id);
        assertEquals(0, downloads.getRequestCount());
        // After cancelling, the request is gone and the status reads -1, -1, 0.
        assertArrayEquals(new int[] {-1, -1, 0}, browser.GetDownloadStatus(id));
    }

    @Test
    public void afterDestoryTheGuardedCallsDoNothing() {
        // Text is committed before Destory, so the later null shows that it was cleared.
        webView.onCreateInputConnection(new EditorInfo()).commitText("typed", 1);
        browser.Destory();
        browser.LoadUrl("http://127.0.0.1/late");
        browser.Reload();
        browser.SendKeyEvent(KeyEvent.KEYCODE_ENTER);
        assertNull(browser.GetEditText());
        idle();
        assertTrue(page.wasDestroyCalled());
        assertNull(page.getLastLoadedUrl());
        assertEquals(0, page.getReloadInvocations());
        assertTrue(page.keyEvents.isEmpty());
    }
}
