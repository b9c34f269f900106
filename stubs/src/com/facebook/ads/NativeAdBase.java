/*
 * Impressions are reported here as soon as the view is registered, whereas the real SDK reports
 * them once the ad view is actually seen on screen.
 */
package com.facebook.ads;

import android.view.View;

/**
 * Stand-in for the Facebook Audience Network native ad base. The view registered for interaction reports
 * its clicks to the ad's listener.
 */
public abstract class NativeAdBase implements Ad {

    private final NativeAd.Image cover;
    private AdListener listener;
    private View registeredView;

    NativeAdBase(NativeAd.Image cover) {
        this.cover = cover;
    }

    public NativeAd.Image getAdCoverImage() {
        return cover;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void registerViewForInteraction(View view) {
        unregisterView();
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdListener current = listener;
                if (current != null) {
                    current.onAdClicked(NativeAdBase.this);
                }
            }
        });
        if (listener != null) {
            listener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    public void destroy() {
        unregisterView();
        listener = null;
    }
}
