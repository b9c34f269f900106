package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads native ad view: a frame that holds the ad's asset views. Once
 * given its ad, a click on it or on its call-to-action view reaches the ad's listener. a()
 * (destroy) lets the ad go.
 */
public class NativeAdView extends FrameLayout {

    private NativeAd nativeAd;
    private View callToActionView;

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

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setMediaView(MediaView view) {
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        setOnClickListener(clickListener);
        if (callToActionView != null) {
            callToActionView.setOnClickListener(clickListener);
        }
    }

    /** destroy */
    public void a() {
        nativeAd = null;
    }
}
