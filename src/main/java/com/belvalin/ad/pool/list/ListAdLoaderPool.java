/*
 * Supplies the built-in Facebook and AdMob placements for the "list" category with style 1.
 * listStyle is true, so its loaders restart a deferred load when loadPendingAd runs.
 */
package com.belvalin.ad.pool.list;

import com.belvalin.ad.config2.AdPlacement;
import com.belvalin.ad.pool.AdLoaderPool;
import com.belvalin.res.R;

public class ListAdLoaderPool extends AdLoaderPool {

    /**
     * The unit id string is resolved once, when the class is loaded.
     */
    private static final AdPlacement fbPlacement = AdPlacement.of("fb",
            "list", resString(R.string.fb_list_ad_placement_id),
            1);
    private static final AdPlacement admobPlacement = AdPlacement.of("admob",
            "list", resString(R.string.google_unit_id_list),
            1);


    public ListAdLoaderPool() {
        super("list", true);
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
        return "ListAdLoaderPool";
    }
}
