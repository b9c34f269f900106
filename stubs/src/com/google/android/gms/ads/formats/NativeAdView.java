package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Mobile Ads native ad view: a frame that holds the ad's asset views. Once
 * given its ad, a click on it or on any asset view registered with it (headline, body, call to
 * action, media, and the subclasses' logo or icon) reaches the ad's listener. destroy() lets
 * the ad go.
 */
public class NativeAdView extends FrameLayout {

    private NativeAd nativeAd;
    /** The registered asset views by asset; a later call for the same asset replaces the view. */
    private final Map<String, View> assetViews = new HashMap<>();

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (nativeAd != null) {
                nativeAd.performClick();
            }
        }
    };

    void setAssetView(String asset, View view) {
        assetViews.put(asset, view);
    }

    public void setHeadlineView(View view) {
        setAssetView("headline", view);
    }

    public void setBodyView(View view) {
        setAssetView("body", view);
    }

    public void setCallToActionView(View view) {
        setAssetView("call_to_action", view);
    }

    public void setMediaView(MediaView view) {
        setAssetView("media", view);
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        setOnClickListener(clickListener);
        for (View view : assetViews.values()) {
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }
    }

    public void destroy() {
        nativeAd = null;
    }
}
