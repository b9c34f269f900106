/*
 * Wraps a Google Mobile Ads interstitial as one loader in the splash ad chain. load creates the
 * ad, reports success or failure to the optional callback, and starts the request. show displays
 * the ad only once isLoaded is true. release drops the ad, after which isLoaded returns false.
 */
package com.belvalin.mvp.ui.promotion.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belvalin.mvp.ui.splash.ads.loader.SplashAdLoadCallback;

import java.lang.ref.WeakReference;

public class AdMobInterstitialAd extends BaseInterstitialAd {

    private InterstitialAd interstitialAd;

    public AdMobInterstitialAd(WeakReference<Activity> activityRef) {
        super(activityRef);
    }

    @Override
    public void load(final SplashAdLoadCallback callback) {
        Log.e("", "### loadFromAdMob ");

        // Each load replaces any earlier ad. The weak reference is read without a null check, so
        // load needs a live activity.
        interstitialAd = new InterstitialAd(activityRef.get());

        interstitialAd.setAdUnitId("ADMOB_AD_UNIT_ID_PLACEHOLDER");

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (callback != null)
                    callback.onFailure();
            }

            @Override
            public void onAdLoaded() {
                // Success passes a bare Object because show() uses the ad held in the field, not
                // this value.
                if (callback != null)
                    callback.onSuccess(new Object());
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    public void show() {
        if (isLoaded())
            interstitialAd.show();
    }

    @Override
    public void release() {
        interstitialAd = null;
    }
}
