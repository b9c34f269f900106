package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads interstitial. A load reports "no fill" unless a test has called handIn; then it
 * reports loaded, and show() reports the ad opened and closed.
 */
public class InterstitialAd {

    private static int handedIn;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Makes the next load succeed. */
    public static synchronized void handIn() {
        handedIn++;
    }

    private static synchronized boolean takeAd() {
        if (handedIn == 0) {
            return false;
        }
        handedIn--;
        return true;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean filled = takeAd();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = filled;
                if (adListener == null) {
                    return;
                }
                if (filled) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
