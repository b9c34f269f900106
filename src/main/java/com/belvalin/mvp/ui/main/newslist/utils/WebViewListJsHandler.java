/*
 * Bridge exposed to JavaScript in a WebView, where every annotated method forwards to the Callback
 * set from Java. With no callback set, calls do nothing and queries return fallbacks: 4 tabs, ""
 * for params, false for the quiz. WebView calls these methods on its own background thread, so
 * callback implementations must move UI work to the main thread.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import android.webkit.JavascriptInterface;

public class WebViewListJsHandler {

    /**
     * Null until setCallback is called; passing null again turns the bridge back to its fallbacks.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {

        void onHide();
        void onShow(String cid);

        void openTab(int tab);
        int getTabNum();

        void openADeepLink(String url);

        void openAWebView(String url);

        void openActivity(String uuid);

        void openPromotion();

        void openPromotion(String source);

        void openQuiz();

        String getParams();

        boolean isQuizEnabled();
    }

    @JavascriptInterface
    public void openTab(int tab) {
        if(callback != null){
            callback.openTab(tab);
        }
    }

    @JavascriptInterface
    public int getTabNum() {
        if(callback != null){
            // Reports one more than the callback's count, so a callback returning 3 gives the page
            // 4.
            return callback.getTabNum() + 1;
        }
        return 4; // default, get 4 tabs
    }

    @JavascriptInterface
    public void openADeepLink(String url){
        if(callback != null){
            callback.openADeepLink(url);
        }
    }

    @JavascriptInterface
    public void openAWebview(String url) {
        if (callback != null) {
            callback.openAWebView(url);
        }
    }

    @JavascriptInterface
    public void openActivity(String uuid) {
        if (callback != null) {
            callback.openActivity(uuid);
        }
    }

    @JavascriptInterface
    public void openPromotion(String source) {
        if (callback != null) {
            callback.openPromotion(source);
        }
    }

    @JavascriptInterface
    public void openPromotion() {
        if (callback != null) {
            callback.openPromotion();
        }
    }

    @JavascriptInterface
    public void openQuiz() {
        if (callback != null) {
            callback.openQuiz();
        }
    }
    
    @JavascriptInterface
    public String getParams() {
        if (callback != null) {
            return callback.getParams();
        }
        return "";
    }

    @JavascriptInterface
    public boolean isQuizEnabled() {
        if (callback != null) {
            return callback.isQuizEnabled();
        }
        return false;
    }

    @JavascriptInterface
    public void show(String cid) {
        if (callback != null) {
            callback.onShow(cid);
        }
    }

    @JavascriptInterface
    public void hide() {
        if (callback != null) {
            callback.onHide();
        }
    }
}
