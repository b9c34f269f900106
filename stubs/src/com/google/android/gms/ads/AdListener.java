package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener (an outside ad service, not rebuilt here): the
 * callbacks of a load and of the user's interaction with the ad. All do nothing by default.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
