package com.facebook.ads;

import android.view.View;

/**
 * Stand-in for the Facebook Audience Network native ad base, under the obfuscated names the app
 * calls: c() = the cover image, r() = unregisterView. The view registered for interaction reports
 * its clicks to the ad's listener.
 */
public abstract class e implements Ad {

    private final NativeAd.Image cover;
    private AdListener listener;
    private View registeredView;

    e(NativeAd.Image cover) {
        this.cover = cover;
    }

    /** getAdCoverImage */
    public NativeAd.Image c() {
        return cover;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void registerViewForInteraction(View view) {
        r();
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdListener current = listener;
                if (current != null) {
                    current.onAdClicked(e.this);
                }
            }
        });
        if (listener != null) {
            listener.onLoggingImpression(this);
        }
    }

    /** unregisterView */
    public void r() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    public void destroy() {
        r();
        listener = null;
    }
}
