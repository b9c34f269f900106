/*
 * Adapts interstitial ads to the SplashAdLoader contract. The view-based show and resume do
 * nothing here, and subclasses supply isLoaded and a parameterless show, which the ad manager
 * calls.
 */
package com.belvalin.mvp.ui.promotion.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.belvalin.mvp.ui.splash.ads.loader.SplashAdLoader;

import java.lang.ref.WeakReference;

public abstract class BaseInterstitialAd implements SplashAdLoader {

    protected final WeakReference<Activity> activityRef;

    public BaseInterstitialAd(WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
    }


    @Override
    public void show(ViewGroup viewGroup, Object ad) {}

    public abstract boolean isLoaded();

    public abstract void show();


    @Override
    public void resume() {}
}
