package com.jsbridge.core;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Stand-in for the app's in-house JS bridge module (no registry serves it): the plain chrome
 * client that the module's clients build on.
 */
public class BaseWebChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
