/*
 * Builds WebView resource responses from locally cached content. buildResponse picks a MIME type
 * from the URL's file suffix and then asks ImageLoader2 for a cached stream. A null result means
 * no cached response is supplied, either because the suffix is not in the table, nothing is
 * cached, or the lookup threw an exception.
 */
package com.belvalin.mvp.ui.image;

import android.util.Log;
import android.webkit.WebResourceResponse;

import com.belvalin.ads.ImageLoader2;

import java.io.InputStream;

public class WebCacheResponses {
    public static WebResourceResponse buildResponse(String url) {
        WebResourceResponse response = null;

        String contentType = null;

        // Matching is an exact, case-sensitive suffix test on the whole URL. For example,
        // "a.png?v=1" or "A.PNG" falls through to null.
        if (url.endsWith(".png")) {
            contentType = "image/png";
        } else if (url.endsWith(".gif")) {
            contentType = "image/gif";
        } else if (url.endsWith(".jpg")) {
            contentType = "image/jpg";
        } else if (url.endsWith(".jpeg")) {
            contentType = "image/jpeg";
        } else if (url.endsWith(".webp")) {
            contentType = "image/webp";
        } else if (url.endsWith(".ico")) {
            contentType = "image/x-icon";
        } else if (url.endsWith(".svg")) {
            contentType = "image/svg+xml";
        } else if (url.endsWith(".js")) {
            contentType = "text/javascript";
        } else if (url.endsWith(".css")) {
            contentType = "text/css";
        } else if (url.endsWith(".html")) {
            contentType = "text/html";
        } else if (url.endsWith(".ttf")) {
            contentType = "font/ttf";
        } else if (url.endsWith(".woff")) {
            contentType = "font/woff";
        } else if (url.endsWith(".wav")) {
            contentType = "audio/wav";
        } else if (url.endsWith(".mp3")) {
            contentType = "audio/mp3";
        } else if (url.endsWith(".midi")) {
            contentType = "audio/midi";
        } else if (url.endsWith(".ogg")) {
            contentType = "audio/ogg";
        } else if (url.endsWith(".mp4")) {
            contentType = "video/mpeg4";
        } else if (url.endsWith(".wmv")) {
            contentType = "video/x-ms-wmv";
        } else if (url.endsWith(".avi")) {
            contentType = "video/avi";
        } else if (url.endsWith(".webm")) {
            contentType = "video/webm";
        } else {
            // Unknown types return early without touching the cache.
            return null;
        }

        response = loadCached(url, contentType);
        return response;
    }

    private static WebResourceResponse loadCached(String url, String contentType) {
        WebResourceResponse response = null;
        try {
            InputStream inputStream = ImageLoader2.getInstance().getStream(url);
            if (inputStream != null) {
                Log.e("", "### 有资源缓存, " + url + ", thread : " + Thread.currentThread().getName());
                // Every type, binary or text, is declared with UTF-8 encoding, and the stream is
                // handed to the response without being read here.
                response = new WebResourceResponse(contentType, "UTF-8", inputStream);
            }
        } catch (Exception e) {
            // Failures are only printed, so the caller receives null.
            e.printStackTrace();
        }
        return response;
    }

}
