package com.belvalin.ads.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.belvalin.ads.NativeAd;

/**
 * Image view that shows a house ad: bindAd sets the ad's image, makes the view the ad's click
 * target and reports the impression.
 */
public class AdsImageView extends AppCompatImageView {

    public AdsImageView(Context context) {
        super(context);
    }

    public AdsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindAd(NativeAd ad, Bitmap bitmap) {
        setImageBitmap(bitmap);
        if (ad != null) {
            ad.bindClickView(this);
            ad.reportImpression();
        }
    }
}
