/*
 * Builds a splash ad from configuration alone, with no network request. load reads the image URL
 * from SplashAdConfig and at once reports success with a NativeAd wrapping it, or reports failure
 * when the URL is empty. show, release and resume drive one NativeSplashAdView.
 */
package com.belvalin.mvp.ui.splash.ads.loader.impl;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.belvalin.ads.NativeAd;
import com.belvalin.mvp.ui.splash.ads.SplashAdConfig;
import com.belvalin.mvp.ui.splash.ads.loader.SplashAdLoadCallback;
import com.belvalin.mvp.ui.splash.ads.loader.SplashAdLoader;
import com.belvalin.mvp.ui.splash.ads.view.SplashAdView;
import com.belvalin.mvp.ui.splash.ads.view.nativead.NativeSplashAdView;

public class FirebaseAdLoader implements SplashAdLoader {

    SplashAdView<NativeAd> adView;

    @Override
    public void show(ViewGroup container, Object data) {
        if (container != null && data != null) {
            adView = new NativeSplashAdView();
            adView.bind(container, (NativeAd) data);
        }
    }

    @Override
    public void load(SplashAdLoadCallback callback) {

        Log.e("splashtest", "### load from FirebaseImageLoader ");

        // A null callback returns before the config is read, so nothing is built.
        if (callback == null) {
            return;
        }

        String url = SplashAdConfig.getInstance().getImageUrl();
        if (!TextUtils.isEmpty(url)) {
            NativeAd ad = new NativeAd();
            ad.id = "firebase-screen";
            ad.url = url;
            ad.landingUrl = "firebase";
            // adStyle carries the countdown in seconds: with show_time 5 the NativeSplashAdView
            // counts down from 5, and without the key it counts down from 3.
            ad.adStyle = SplashAdConfig.getInstance().getShowTimeSec();
            Object raw = ad;
            callback.onSuccess(raw);
        } else {
            callback.onFailure();
        }
    }

    @Override
    public void release() {
        if (adView != null) {
            adView.release();
        }
    }

    @Override
    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

}
