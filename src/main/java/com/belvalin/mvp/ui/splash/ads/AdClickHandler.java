/*
 * Handles ad clicks by opening the ad's actionKey in BrowserActivity; a click on an ad whose
 * actionKey is null or empty does nothing.
 */
package com.belvalin.mvp.ui.splash.ads;

import android.content.Context;
import android.text.TextUtils;

import com.belvalin.ads.NativeAd;
import com.belvalin.ads.click.AdClickListener;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;

public class AdClickHandler implements AdClickListener {

    @Override
    public void onAdClick(Context context, NativeAd ad) {
        if (TextUtils.isEmpty(ad.actionKey)) {
            return;
        }
        BrowserActivity.start(context, ad.actionKey);
    }
}
