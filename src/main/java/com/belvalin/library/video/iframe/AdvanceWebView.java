package com.belvalin.library.video.iframe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView with JavaScript, DOM storage and media playback without a user gesture enabled, as the
 * player and bridge pages need.
 */
public class AdvanceWebView extends WebView {

    public AdvanceWebView(Context context) {
        super(context);
        init();
    }

    public AdvanceWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }
}
