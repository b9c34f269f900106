package com.google.android.gms.ads.formats;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for a Google Mobile Ads native ad (the old app-install and content formats derive from
 * it). The AdLoader that delivers it keeps its listener here, so that a click on the ad's view
 * reaches the app as onAdOpened.
 */
public abstract class NativeAd {

    private AdListener listener;

    /** Set by the loader that delivers the ad. */
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /** What a click on the ad's registered view does. */
    void performClick() {
        if (listener != null) {
            listener.onAdOpened();
        }
    }

    /** An image of the ad; getUri() gives its address. */
    public static class Image {
        private final Uri uri;

        public Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
