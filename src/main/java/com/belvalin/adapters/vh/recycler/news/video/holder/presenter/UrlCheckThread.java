/*
 * Checks on a background thread whether a video URL still answers a HEAD request with 200, then
 * reports that boolean to a callback on the main thread. VideoUrlManager runs it through its
 * executor, so run() executes on a pool thread rather than as a started thread.
 */
package com.belvalin.adapters.vh.recycler.news.video.holder.presenter;

import com.belvalin.adapters.vh.recycler.news.video.holder2.VideoViewHolder;
import com.belvalin.callback2.BooleanCallback;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlCheckThread extends Thread {

    private String url = "";
    private BooleanCallback callback;

    public UrlCheckThread(String url, BooleanCallback callback) {
        super("VideoFileSpyThread");
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean isExpire = false;
        try {
            // Redirects are not followed for this check only, so a redirect gives false.
            HttpURLConnection con = (HttpURLConnection) new URL(this.url).openConnection();
            con.setInstanceFollowRedirects(false);
            // Five-second connect and read limits keep an unresponsive host from holding a pool
            // thread for long.
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setRequestMethod("HEAD");
            // True only for 200. Other codes and any exception give false.
            isExpire = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
            con.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final boolean result = isExpire;
        // The result goes through VideoViewHolder's shared main-thread handler, so a resetViews
        // call that clears that handler drops any result still pending.
        VideoViewHolder.updateDuration().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(null, result);
                }
            }
        });
    }
}
