/*
 * Loads interstitial ads through a ChainAdLoader and shows the current one once it is ready. The
 * first showAd call starts loading; until an ad is shown, showAd polls every 2.5 seconds on the
 * main thread, stopping when the chain reports it is exhausted. release cancels pending polls and
 * releases the chain.
 */
package com.belvalin.mvp.ui.promotion.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belvalin.mvp.ui.splash.ads.loader.SplashAdLoader;
import com.belvalin.mvp.ui.splash.ads.loader.impl.ChainAdLoader;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public final class InterstitialAdManager {

    protected final WeakReference<Activity> activityRef;


    private ChainAdLoader adManager;

    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            showAd();
        }
    };


    public InterstitialAdManager(WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
    }


    private List<SplashAdLoader> createAdList() {
        List<SplashAdLoader> list = new LinkedList<>();
        list.add(new AdMobInterstitialAd(activityRef));
        return list;
    }

    public void loadAds() {
        // The chain is built once; later calls reload the same chain with no callback.
        if (adManager == null)
            adManager = new ChainAdLoader(createAdList());
        adManager.load(null);
    }

    public void showAd() {
        Log.e("", "### showInterstitialAd ");
        if (adManager != null) {

            if (adManager.isExhausted())
                return;

            // createAdList fills the chain only with BaseInterstitialAd subclasses, so this cast
            // matches what was put in.
            BaseInterstitialAd ad = (BaseInterstitialAd) adManager.getCurrent();

            if (ad.isLoaded()) {
                ad.show();
                return;
            }

        } else
            loadAds();

        // Reached when nothing was shown. 2500 ms later retryRunnable calls showAd again, so an ad
        // that never loads keeps this polling until release or exhaustion.
        handler.postDelayed(retryRunnable, 2500);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);

        if (adManager != null)
            adManager.release();
    }
}
