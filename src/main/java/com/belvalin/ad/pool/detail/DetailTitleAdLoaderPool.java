/*
 * Supplies the built-in Facebook and AdMob placements for the "detail_title" category, both with
 * style 1, used when no remote entry matches that category. With listStyle false, its loaders do
 * not restart deferred loads.
 */
package com.belvalin.ad.pool.detail;

import com.belvalin.ad.config2.AdPlacement;
import com.belvalin.ad.pool.AdLoaderPool;
import com.belvalin.res.R;

public class DetailTitleAdLoaderPool extends AdLoaderPool {

    /**
     * The resource string is read once, when the class is first loaded.
     */
    private static final AdPlacement fbPlacement = AdPlacement.of("fb",
            "detail_title",
            resString(R.string.fb_detail_title_ad),
            1);
    private static final AdPlacement admobPlacement = AdPlacement.of("admob",
            "detail_title",
            resString(R.string.google_detail_title_ad),
            1);


    public DetailTitleAdLoaderPool() {
        super("detail_title", false);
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
        return "DetailTitleAdPool";
    }
}
