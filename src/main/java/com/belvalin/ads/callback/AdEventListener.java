/*
 * Callback for ad events: a start signal without an ad, then shown and clicked notifications that
 * carry the ad concerned.
 */
package com.belvalin.ads.callback;

import com.belvalin.ads.NativeAd;

public interface AdEventListener {
    void onStart();

    void onShown(NativeAd ad);

    void onClicked(NativeAd ad);

}
