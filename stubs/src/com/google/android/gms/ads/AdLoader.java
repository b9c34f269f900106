package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Stand-in for the Google Mobile Ads native loader (an outside ad service, not rebuilt here).
 * A load answers on the main thread a second after it is asked (the service's round trip): with
 * the first ad handed in by handIn whose format the loader was built for, or else with "no fill"
 * (onAdFailedToLoad(ERROR_CODE_NO_FILL)).
 */
public class AdLoader {

    private static final LinkedList<NativeAd> handedIn = new LinkedList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** How long a load takes to answer. */
    private static final long ANSWER_DELAY_MS = 1000;

    private final AdListener adListener;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
    private final NativeContentAd.OnContentAdLoadedListener contentListener;

    private AdLoader(Builder builder) {
        adListener = builder.adListener;
        appInstallListener = builder.appInstallListener;
        contentListener = builder.contentListener;
    }

    /** Hands an ad to the stand-in; the next load for its format gets it. */
    public static void handIn(NativeAd ad) {
        synchronized (handedIn) {
            handedIn.add(ad);
        }
    }

    public void loadAd(AdRequest request) {
        final NativeAd ad = takeAd();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                    return;
                }
                ad.setListener(adListener);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
                if (ad instanceof NativeAppInstallAd) {
                    appInstallListener.onAppInstallAdLoaded((NativeAppInstallAd) ad);
                } else {
                    contentListener.onContentAdLoaded((NativeContentAd) ad);
                }
            }
        }, ANSWER_DELAY_MS);
    }

    private NativeAd takeAd() {
        synchronized (handedIn) {
            for (Iterator<NativeAd> it = handedIn.iterator(); it.hasNext(); ) {
                NativeAd ad = it.next();
                if ((ad instanceof NativeAppInstallAd && appInstallListener != null)
                        || (ad instanceof NativeContentAd && contentListener != null)) {
                    it.remove();
                    return ad;
                }
            }
        }
        return null;
    }

    public static class Builder {
        private AdListener adListener;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
