/*
 * Loads a splash ad from AdSdk and shows it as a native image ad. load registers a listener for
 * the "image" slot, then starts a request for the splash ad unit, passing the current language and
 * the common request parameters as a query string. show builds a fresh NativeSplashAdView on each
 * call and keeps it so that release and resume reach it; before show they do nothing.
 */
package com.belvalin.mvp.ui.splash.ads.loader.impl;

import android.view.ViewGroup;

import com.belvalin.SdkCore;
import com.belvalin.ads.AdSdk;
import com.belvalin.ads.NativeAd;
import com.belvalin.ads.callback.SingleAdListener;
import com.belvalin.ads.request.AdRequest2;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.splash.ads.loader.SplashAdLoadCallback;
import com.belvalin.mvp.ui.splash.ads.loader.SplashAdLoader;
import com.belvalin.mvp.ui.splash.ads.view.SplashAdView;
import com.belvalin.mvp.ui.splash.ads.view.nativead.NativeSplashAdView;
import com.belvalin.net.volley.VolleyRequestHelper;
import com.belvalin.res.R;

public class BelvaLinAdLoader implements SplashAdLoader {

    SplashAdView<NativeAd> adView;

    @Override
    public void show(ViewGroup container, Object data) {
        // data must be the NativeAd this loader passed to onSuccess; a null container or null data
        // shows nothing.
        if (container != null && data != null) {
            adView = new NativeSplashAdView();
            adView.bind(container, (NativeAd) data);
        }
    }

    @Override
    public void load(final SplashAdLoadCallback callback) {
        AdSdk.getInstance().loadAd("image", new SingleAdListener() {
            @Override
            public void onAd(NativeAd ad) {
                if (callback != null) {
                    // A null ad reports failure, which lets a ChainAdLoader move on to its next
                    // loader; with a null callback the result is dropped.
                    if (ad != null) {
                        callback.onSuccess(ad);
                    } else {
                        callback.onFailure();
                    }
                }
            }
        });

        // 请求广告
        AdRequest2.create(BelvaLinApp.getInstance().getString(R.string.belvalin_splash_adunit),
                LanguageManager.getInstance().getLanguage(SdkCore.getAppContext()))
                .setExtra(VolleyRequestHelper.toQueryString(VolleyRequestHelper.getInstance().buildCommonParams()))
                .start();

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
