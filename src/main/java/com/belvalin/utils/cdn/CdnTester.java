/*
 * Runs a one-time check on whether an image URL can be fetched. It loads the URL through Universal
 * Image Loader with memory-only options and reports the url, a success flag, start and end times
 * and the duration as a "url_test" analytics event. A "tested" flag in the private "cdn_config"
 * preferences guards the test, so later calls only log. The singleton is created eagerly when the
 * class loads and takes the application instance as its context at that moment.
 */
package com.belvalin.utils.cdn;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 测试接口是否通畅
 */
public final class CdnTester {

    /**
     * Built at class load, so the application instance is read before any caller asks for it.
     */
    private static CdnTester instance = new CdnTester();

    private Context appContext;

    private CdnTester() {
        appContext = BelvaLinApp.getInstance();
    }

    public static CdnTester getInstance() {
        return instance;
    }

    private SharedPreferences getPrefs() {
        return appContext.getSharedPreferences("cdn_config", Context.MODE_PRIVATE);
    }

    private void testCdnUrl(final String testUrl) {
        if (!TextUtils.isEmpty(testUrl)) {
            Log.e("", "### test cdn : " + testUrl);
            ImageLoader.getInstance().loadImage(testUrl, ImageOptions.getMemoryOnlyOptions(), new ImageLoadingListener() {

                // Set in onLoadingStarted; if that callback never runs, the logged start stays 0
                // and "time" equals the current millis.
                long startTime = 0L;

                private void logResult(String url, boolean success) {
                    Bundle params = new Bundle();
                    params.putString("url", url);
                    params.putBoolean("status", success);
                    params.putLong("start", startTime);
                    params.putLong("end", System.currentTimeMillis());
                    // A second currentTimeMillis call is made here, so "time" can differ slightly
                    // from end minus start.
                    params.putLong("time", System.currentTimeMillis() - startTime);
                    Log.e("", "### cdn log : " + params.toString());
                    AnalyticsEvents.logEvent("url_test", params);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    startTime = System.currentTimeMillis();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    logResult(testUrl, false);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    logResult(testUrl, true);
                }

                // A cancelled load logs no event.
                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    private boolean isTested() {
        return getPrefs().getBoolean("tested", false);
    }

    public void testOnce(String testUrl) {
        String result = !isTested() ? "### test first time !!!" : "### tested cdn.";
        if (!isTested()) {
            testCdnUrl(testUrl);
            // The flag is set as soon as the load is started, not when it finishes, so a failed,
            // cancelled or empty-URL test is not repeated.
            getPrefs().edit().putBoolean("tested", true).apply();
        }
        Log.e("", result);
    }

}
