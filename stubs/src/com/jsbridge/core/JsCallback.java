package com.jsbridge.core;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Stand-in for the app's in-house JS bridge module (no registry serves it): the answer to one
 * call from the page. invoke(result) runs the page's callback for that call, on the main thread,
 * through JSBridge.onResult(id, result) of the page script (assets html/javascripts/JSBridge.js).
 * A call made without a page callback (id 0), a second answer, or an answer after the bridge was
 * detached is dropped.
 */
public class JsCallback {

    private final JsBridgeBase bridge;
    private final int id;
    private boolean answered;

    public JsCallback(JsBridgeBase bridge, int id) {
        this.bridge = bridge;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void invoke(JSONObject result) {
        synchronized (this) {
            if (answered) {
                return;
            }
            answered = true;
        }
        if (id == 0 || bridge == null || bridge.isDetached()) {
            return;
        }
        final WebView webView = bridge.getWebView();
        final String script = "JSBridge.onResult(" + id + ","
                + (result == null ? "{}" : result.toString()) + ");";
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (!bridge.isDetached()) {
                    webView.evaluateJavascript(script, null);
                }
            }
        });
    }
}
