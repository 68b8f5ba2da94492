package com.alvinor.vrbrowser;

import android.view.KeyEvent;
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
 * Robolectric's WebView shadow, which also keeps the key events that the page is sent and gives an
 * input connection on its own text, as a page's focused field does.
 */
@Implements(WebView.class)
public class ShadowEditableWebView extends ShadowWebView {
    final List<KeyEvent> keyEvents = new ArrayList<>();

    @Implementation
    protected boolean dispatchKeyEvent(KeyEvent event) {
        keyEvents.add(event);
        return true;
    }

    @Implementation
    protected InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new BaseInputConnection(realView, true);
    }
}
