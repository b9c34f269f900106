/*
 * Process-wide entry point for the ad SDK, held as one eagerly created instance. Only the first
 * init does work: it stores the application context, sets up ad config, the native-ad cache, the
 * tracker and the image loader, then clears expired cached ads. Later calls return at once. loadAd
 * does nothing until init has created the cache.
 */
package com.belvalin.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belvalin.ads.cache.NativeAdCache;
import com.belvalin.ads.callback.SingleAdListener;
import com.belvalin.ads.log.AdLogger;
import com.belvalin.ads.log.LogSink;
import com.belvalin.ads.request.AdConfig;
import com.belvalin.tracking.Tracker;

public final class AdSdk {

    private Context context;
    private static final AdSdk INSTANCE = new AdSdk();
    NativeAdCache adCache;
    /**
     * Handler on the main looper, used by ImageLoader2 to post results back to the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdSdk() {

    }

    public static AdSdk getInstance() {

        return INSTANCE;
    }

    public AdSdk init(Context context) {

        if (this.context != null) {
            return INSTANCE;
        }

        this.context = context.getApplicationContext();
        AdConfig.getInstance().init(this.context);
        adCache = new NativeAdCache();

        Tracker.getInstance().init(this.context);
        ImageLoader2.getInstance().init(this.context);
        adCache.removeExpired();

        return this;
    }

    public void addEventListener(final LogSink sink) {
        AdLogger.setSink(sink);
    }

    public void loadAd(String placementId, SingleAdListener listener) {

        if (adCache != null && listener != null) {
            adCache.loadAds(placementId, listener);
        }
    }

    public Handler getMainHandler() {

        return mainHandler;
    }

}
