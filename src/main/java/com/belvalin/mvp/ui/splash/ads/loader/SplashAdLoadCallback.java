/*
 * Receives a splash loader's outcome: onSuccess carries the loaded ad data.
 */
package com.belvalin.mvp.ui.splash.ads.loader;

public interface SplashAdLoadCallback {
    void onFailure();
    void onSuccess(Object data);
}
