/*
 * Receives a single ad; NativeAdCache.loadAds calls it with null when no unexpired cached ad
 * exists.
 */
package com.belvalin.ads.callback;

import com.belvalin.ads.NativeAd;

public interface SingleAdListener {
    void onAd(NativeAd ad);
}
