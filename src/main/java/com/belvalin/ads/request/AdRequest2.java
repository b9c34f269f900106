/*
 * Fetches house ads for one ad unit over HTTP with Volley. load hands the parsed list to a
 * caller's listener; start stores it in a shared NativeAdCache and preloads each ad's image. load
 * waits until AdConfig has an advertising id, checking again every five seconds up to maxRetries
 * times before it reports an error. request then builds the URL from the host, path, suffix and
 * AdConfig.buildQuery and queues it through Tracker. Each instance keeps its own listener and
 * retry count.
 */
package com.belvalin.ads.request;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.belvalin.ads.AdSdk;
import com.belvalin.ads.ImageLoader2;
import com.belvalin.ads.NativeAd;
import com.belvalin.ads.cache.NativeAdCache;
import com.belvalin.ads.callback.AdsLoadListener;
import com.belvalin.config.DeveloperConfig;
import com.belvalin.tracking.Tracker;

import java.util.List;

import org.json.JSONArray;

public final class AdRequest2 {

    private AdsLoadListener listener;

    private int method = Request.Method.GET;

    /** The house-ad server; the DeveloperConfig "ad_url" setting (a host) replaces it when set. */
    private static final String DEFAULT_HOST = "http://adxapi.example";

    private String path = "/api/q";

    private String pathSuffix = "";

    private String adUnit = "";

    private String language = "";

    private String extra = "";

    private JSONArray params = null;

    /**
     * Static, so every instance that calls start writes into the same cache, created on the first
     * cacheAds call.
     */
    private static NativeAdCache sharedCache;


    private int maxRetries = 3;

    private int retryCount = 0;

    AdRequest2(String adUnit, String language) {
        this.adUnit = adUnit;
        this.language = language;
    }

    public static AdRequest2 create(String adUnit, String language) {
        return new AdRequest2(adUnit, language);
    }


    /**
     * The null listener means nothing is notified when each image load finishes.
     */
    private void cacheAds(List<NativeAd> ads) {
        if (sharedCache == null) {
            sharedCache = new NativeAdCache();
        }
        sharedCache.insertAll(ads);
        for (NativeAd ad : ads) {
            ImageLoader2.getInstance().load(ad.url, null);
            // 预加载图像
        }
    }

    private void request() {
        // An empty ad unit ends here: no request is made and the listener is never called.
        if (TextUtils.isEmpty(adUnit)) {
            return;
        }
        String host = DeveloperConfig.getInstance().getString("ad_url", "");
        // Trailing slashes of a configured host are stripped, all of them if there are several, so
        // the path's leading slash is not doubled.
        host = TextUtils.isEmpty(host) ? DEFAULT_HOST : host.replaceAll("/+$", "");
        String queryURL = host + path +
                pathSuffix +
                AdConfig.getInstance().buildQuery(adUnit, language, extra);

        JsonArrayRequest request = new JsonArrayRequest(method,
                queryURL, params,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (listener != null) {
                            // The ad unit is passed in so each parsed ad records it in landingUrl.
                            listener.onLoaded(AdParser.parse(adUnit, response));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            listener.onError(error);
                        }
                    }
                });

        // The request is only queued here; results arrive later through the two listeners above.
        Tracker.getInstance().add(request);


    }

    public AdRequest2 setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public void incrementRetry() {
        retryCount += 1;
    }

    public void load(final AdsLoadListener listener) {
        // Stored in the field because request() reads it; a retry calls load again with the same
        // listener.
        this.listener = listener;
        if (!AdConfig.getInstance().hasAdvertisingId()) {
            incrementRetry();
            // Trace with maxRetries 3: the first three calls raise retryCount to 1, 2 and 3, each
            // followed by a five-second wait. After the third wait canRetry is false, so the error
            // comes about 15 seconds after the first call.
            AdSdk.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (canRetry()) {
                        load(listener);
                    } else if (listener != null) {
                        listener.onError(new VolleyError("Advertising id unavailable"));
                    }
                }
            }, 5 * 1000L);
            return;
        }
        request();
    }

    public boolean canRetry() {
        return retryCount < maxRetries;
    }

    /**
     * Errors are ignored here; a successful empty list preloads nothing.
     */
    public void start() {
        load(new AdsLoadListener() {
            @Override
            public void onLoaded(List<NativeAd> ads) {
                cacheAds(ads);
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }


}
