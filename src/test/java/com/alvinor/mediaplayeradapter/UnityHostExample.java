/*
 * Runs NativePlayer and Browser on Robolectric's main looper and prints what they report,
 * asserting only that the video becomes ready. The video path and page address come from system
 * properties with defaults. The player is stepped until ready, driven frame by frame with
 * UpdateTexture and stopped. Then the browser is created, pointed at the address and destroyed.
 */
package com.alvinor.mediaplayeradapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.alvinor.vrbrowser.Browser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Plays the Unity app's part, with Robolectric as the Android host: it plays a video and opens a page.
 * Started by: mvn -q test -Dtest=UnityHostExample [-Dvideo=path] [-Durl=url]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws ReflectiveOperationException {
        String video = System.getProperty("video", "stubs/media/sample.mp4");
        String url = System.getProperty("url", "http://127.0.0.1/");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        NativePlayer player = new NativePlayer(activity);
        player.PlayVideo(video, 0);
        // Runs at most 100 looper tasks one at a time, stopping as soon as the player is ready;
        // the assertion below then names the path if it never was.
        for (int i = 0; i < 100 && player.GetReady() != 1; i++) {
            looper.runOneTask();
        }
        assertEquals("GetReady() for " + video, 1, player.GetReady());
        System.out.println("Video " + video + ": " + player.GetWidth() + "x" + player.GetHeight() + ", "
                + player.GetDuration() + " ms");
        ExoMediaCodec.NativeMediaInfo info = player.getMediaInfo();
        for (int i = 0; i < info.getStramNum(0); i++) {
            System.out.println("Audio track " + i + ": " + info.getFormat(0, i).language);
        }
        for (int i = 0; i < info.getStramNum(1); i++) {
            System.out.println("Subtitle track " + i + ": " + info.getFormat(1, i).language);
        }
        // Selects a subtitle track only when the file has one.
        if (info.getStramNum(1) > 0) {
            player.SetSubtTrack(0);
        }
        player.SetSubtitleTexture(1);
        // 50 frames of 40 ms each advance 2000 ms, the 2 s printed below.
        for (int frame = 0; frame < 50; frame++) {
            looper.idleFor(Duration.ofMillis(40));
            player.UpdateTexture();
        }
        System.out.println("Position after 2 s: " + player.GetCurrentPos() + " ms");
        player.StopVideo();

        Browser browser = new Browser(activity);
        browser.Create();
        // The browser's work is posted to the main looper, so each call is followed by idle.
        looper.idle();
        browser.LoadUrl(url);
        looper.idle();
        System.out.println("Page engine asked to load: "
                + shadowOf((WebView) NativePlayerTest.field(browser, "webView")).getLastLoadedUrl());
        browser.Destory();
        looper.idle();
    }
}
