/*
 * Receives the detail page's requests from DetailJsBridge, which calls it only when set. Except
 * for loadImage, the bridge answers the page itself.
 */
package com.belvalin.mvp.ui.newsdetail.bridge;

import com.jsbridge.core.JsCallback;

public interface DetailJsCallback {

    void expandJpg();

    void expandGif();

    void playVideo(String videoId);

    /**
     * The implementer owns jsCallback and must answer the page with the loaded image.
     */
    void loadImage(String imageUrl, JsCallback jsCallback);

    void downloadImage(String imageUrl);

    void shareImage(String imageUrl);

    void reloadPage();

    void onPageDone();

    /**
     * 点击量统计
     */
    void trackEvent(String eventType, String gaid);

}
