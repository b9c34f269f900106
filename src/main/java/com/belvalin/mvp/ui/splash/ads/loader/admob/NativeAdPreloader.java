/*
 * Singleton that requests one AdMob native ad for the splash screen and downloads its images into
 * the disk cache ahead of display. preload picks the ad unit id from the splash style and builds
 * an AdLoader. The first attempt listens for an app install ad; when it fails, the listener
 * increments retryCount and calls preload again, which then asks for a content ad. A second
 * failure pushes retryCount past 1, and the next preload call resets it and stops. retryCount and
 * nativeAd are shared by all listener callbacks.
 */
package com.belvalin.mvp.ui.splash.ads.loader.admob;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.belvalin.SdkCore;
import com.belvalin.analytics.model.CounterBox;
import com.belvalin.app.ImageDisplayer;
import com.belvalin.mvp.ui.splash.ads.SplashAdConfig;
import com.belvalin.res.R;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.ListUtils;
import de.greenrobot.event.EventBus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class NativeAdPreloader {

    private static final String TAG = "a";
    private static final NativeAdPreloader INSTANCE = new NativeAdPreloader();

    /**
     * Holds the most recently delivered ad of either format; cleared before every new request, so
     * it stays null until a load callback fires.
     */
    private NativeAd nativeAd;

    public static NativeAdPreloader getInstance() {
        return INSTANCE;
    }

    private NativeAdPreloader() {
    }

    /**
     * Downloads go to disk only and decode as RGB_565, so preloading fills the disk cache without
     * adding bitmaps to the memory cache.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Starts at most two downloads: the first entry of getImages() and the image from getIcon(). A
     * null ad returns at once, and an empty list skips the first download.
     */
    private void preloadAppInstallImages(NativeAppInstallAd nativeAppInstallAd) {

        if (nativeAppInstallAd == null) {
            return;
        }

        NativeAd.Image icon = null;
        NativeAd.Image image = null;

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (ListUtils.isNotEmpty(images)) {
            icon = images.get(0);
        }
        image = nativeAppInstallAd.getIcon();

        if (icon != null) {
            // The listener is null and the result is discarded; only the cache side effect of the
            // download is wanted.
            ImageDisplayer.getInstance().loadBitmap(icon.getUri().toString(), displayOptions, null);
        }
        if (image != null) {
            ImageDisplayer.getInstance().loadBitmap(image.getUri().toString(), displayOptions, null);
        }

    }

    /**
     * Mirrors preloadAppInstallImages for content ads, but the second download is the logo from
     * getLogo() instead of an icon. A null ad returns at once, and an empty image list skips the
     * first download.
     */
    private void preloadContentImages(NativeContentAd nativeContentAd) {

        if (nativeContentAd == null) {
            return;
        }

        NativeAd.Image icon = null;
        NativeAd.Image image = null;

        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (ListUtils.isNotEmpty(images)) {
            icon = images.get(0);
        }
        image = nativeContentAd.getLogo();

        if (icon != null) {
            ImageDisplayer.getInstance().loadBitmap(icon.getUri().toString(), displayOptions, null);
        }
        if (image != null) {
            ImageDisplayer.getInstance().loadBitmap(image.getUri().toString(), displayOptions, null);
        }
    }

    /**
     * Number of failed attempts in the current cycle. 0 selects the app install format, anything
     * higher selects the content format. It is reset on load, on open, and after it exceeds 1.
     */
    private int retryCount = 0;

    /**
     * Loads a native ad and caches its images; after a failed app install ad
     * it retries once with a content ad.
     */
    public void preload(final Context context) {

        // Trace: the first call has count 0 and loads an app install ad. A failure raises the
        // count to 1, and 1 > 1 is false, so a content ad is requested. A second failure raises it
        // to 2, and this branch resets it to 0 and returns, so each cycle makes at most two
        // requests.
        if (retryCount > 1 || context == null || shouldSkipPreload()) {
            DebugLog.logError(TAG, "## admob preload return ");
            if (retryCount > 1) {
                retryCount = 0;
            }
            return;
        }

        String id;

        // Style 1 uses the image-background ad unit; every other style uses the blur unit.
        if (SplashAdConfig.getInstance().getStyle() == 1) {
            id = context.getString(R.string.google_splash_ad_image_bg);
        } else {
            id = context.getString(R.string.google_splash_ad_blur);
        }

        // With image asset URLs returned instead of downloaded images, the SDK leaves fetching to
        // the preload helpers. Single-image requests match their use of only images.get(0).
        AdLoader.Builder builder = new AdLoader.Builder(context, id)
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setReturnUrlsForImageAssets(true)
                        .setImageOrientation(2)
                        .setRequestMultipleImages(false).build())
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Log.e(TAG, "onAdOpened ");
                        retryCount = 0;
                        EventBus.getDefault().post(new CounterBox(2));
                    }

                    @Override
                    public void onAdFailedToLoad(int code) {
                        super.onAdFailedToLoad(code);
                        // The post-increment runs inside the log call, so the log shows the count
                        // before this failure, while the preload call below sees the raised value.
                        Log.e(TAG, "Failed to load ad. code: " + code + ", retry count : " + retryCount++);
                        preload(context);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        retryCount = 0;
                        Log.e(TAG, "onAdLoaded ");
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.e(TAG, "onAdClosed ");
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        Log.e(TAG, "onAdLeftApplication ");
                    }
                });

        // The format is chosen once per request: only one of the two load listeners is registered
        // on the builder.
        if (retryCount == 0) {

            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    Log.e(TAG, "onAppInstallAdLoaded : " + nativeAppInstallAd.getBody());
                    nativeAd = nativeAppInstallAd;
                    preloadAppInstallImages(nativeAppInstallAd);
                }
            });

        } else {

            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    nativeAd = nativeContentAd;
                    preloadContentImages(nativeContentAd);
                    Log.e(TAG, "onContentAdLoaded : " + nativeContentAd.getBody());
                }
            });

        }

        // Clearing before the request keeps a previous ad from lingering while the new one loads
        // or if the new one fails.
        nativeAd = null;
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Debug builds always preload; otherwise preloading is skipped unless admob is the splash ad type.
     */
    private boolean shouldSkipPreload() {

        if (SdkCore.enabled) {
            DebugLog.logError("", "### preload admob splash for debug.");
            return false;
        }

        // Calling equalsIgnoreCase on the literal means a null type gives false instead of
        // throwing, so a null type skips preloading.
        return !"admob".equalsIgnoreCase(SplashAdConfig.getInstance().getType());
    }

}
