package com.belvalin.ads.click;

import android.content.Context;

import com.belvalin.ads.NativeAd;

/**
 * What a click on a house ad does for the ad's target scheme (registered with AdActionFactory).
 */
public interface AdClickListener {
    void onAdClick(Context context, NativeAd ad);
}
