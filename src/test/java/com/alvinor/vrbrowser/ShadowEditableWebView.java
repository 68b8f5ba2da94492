package com.alvinor.vrbrowser;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WebView shadow, which also keeps the key events that the page is sent, refuses
 * keys, touches and scrolls off the UI thread as the page engine does, and gives an input
 * connection on its own text, as a page's focused field does.
 */
@Implements(WebView.class)
public class ShadowEditableWebView extends ShadowWebView {
    final List<KeyEvent> keyEvents = new ArrayList<>();

    private static void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("WebView called on thread " + Thread.currentThread().getName());
        }
    }

    @Implementation
    protected boolean dispatchKeyEvent(KeyEvent event) {
        checkThread();
        keyEvents.add(event);
        return true;
    }

    @Override
    protected void onTouchEvent(MotionEvent event) {
        checkThread();
        super.onTouchEvent(event);
    }

    @Override
    protected void scrollBy(int x, int y) {
        checkThread();
        super.scrollBy(x, y);
    }

    @Implementation
    protected InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new BaseInputConnection(realView, true);
    }
}
