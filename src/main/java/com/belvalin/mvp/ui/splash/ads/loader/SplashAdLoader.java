/*
 * Splash ad source: load reports data to a callback, and show renders it in a container.
 */
package com.belvalin.mvp.ui.splash.ads.loader;

import android.view.ViewGroup;

public interface SplashAdLoader {

    void show(ViewGroup container, Object data);

    void load(SplashAdLoadCallback callback);

    void release();

    void resume();

}
