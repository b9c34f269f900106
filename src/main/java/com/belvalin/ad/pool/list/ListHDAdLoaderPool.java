/*
 * Supplies the built-in Facebook and AdMob placements for the "list_hd" category with style 3.
 * listStyle is true, so deferred loads are restarted through loadPendingAd.
 */
package com.belvalin.ad.pool.list;

import com.belvalin.ad.config2.AdPlacement;
import com.belvalin.ad.pool.AdLoaderPool;
import com.belvalin.res.R;

public class ListHDAdLoaderPool extends AdLoaderPool {

    /**
     * Style 3 selects NewsAdStyle's style3 media layout.
     */
    private static final AdPlacement fbPlacement = AdPlacement.of("fb",
            "list_hd", resString(R.string.fb_list_hd_ad),
            3);
    private static final AdPlacement admobPlacement = AdPlacement.of("admob",
            "list_hd", resString(R.string.google_list_hd_ad),
            3);


    public ListHDAdLoaderPool() {
        super("list_hd", true);
    }

    @Override
    protected AdPlacement getFbPlacement() {
        return fbPlacement;
    }

    @Override
    protected AdPlacement getAdmobPlacement() {
        return admobPlacement;
    }

    @Override
    public String toString() {
        return "ListHDAdLoaderPool";
    }
}
