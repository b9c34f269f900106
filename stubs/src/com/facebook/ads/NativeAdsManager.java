package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * Stand-in for the Facebook Audience Network native ads manager (an outside ad service, not
 * rebuilt here). loadAds() answers on the main thread a second after it is asked (the service's
 * round trip): onAdsLoaded when a test has handed ads in (up to the count asked for), else
 * onAdError(no fill).
 */
public class NativeAdsManager {

    private static final LinkedList<NativeAd> handedIn = new LinkedList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** How long a load takes to answer. */
    private static final long ANSWER_DELAY_MS = 1000;

    private final int count;
    private final LinkedList<NativeAd> loaded = new LinkedList<>();
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.count = count;
    }

    /** Hands an ad to the stand-in; the next load takes it. */
    public static void handIn(NativeAd ad) {
        synchronized (handedIn) {
            handedIn.add(ad);
        }
    }

    public void setListener(Listener managerListener) {
        listener = managerListener;
    }

    public void loadAds() {
        final LinkedList<NativeAd> ads = new LinkedList<>();
        synchronized (handedIn) {
            while (ads.size() < count && !handedIn.isEmpty()) {
                ads.add(handedIn.removeFirst());
            }
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loaded.addAll(ads);
                if (listener == null) {
                    return;
                }
                if (ads.isEmpty()) {
                    listener.onAdError(AdError.NO_FILL);
                } else {
                    listener.onAdsLoaded();
                }
            }
        }, ANSWER_DELAY_MS);
    }

    /** Null when none is left. */
    public NativeAd nextNativeAd() {
        return loaded.poll();
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }
}
