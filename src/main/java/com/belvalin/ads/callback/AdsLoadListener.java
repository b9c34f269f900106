/*
 * Receives the outcome of an ad load: either the parsed list of ads or the Volley error that ended
 * the request.
 */
package com.belvalin.ads.callback;

import com.android.volley.VolleyError;
import com.belvalin.ads.NativeAd;

import java.util.List;

public interface AdsLoadListener {
    /**
     * @param ads might be empty
     */
    public void onLoaded(List<NativeAd> ads);


    void onError(VolleyError error);

}
