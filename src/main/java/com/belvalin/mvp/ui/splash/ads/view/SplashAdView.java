package com.belvalin.mvp.ui.splash.ads.view;

import android.view.ViewGroup;

/**
 * bind fills a container with ad data of type T; release clears what bind set up.
 */
public interface SplashAdView<T> {

    void bind(ViewGroup container, T data);

    void resume();

    void release();

}
