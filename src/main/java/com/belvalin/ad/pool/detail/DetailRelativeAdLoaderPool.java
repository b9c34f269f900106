/*
 * Supplies the built-in Facebook and AdMob placements for the "detail_related" category, both with
 * style 1, which NewsAdStyle maps to its style1 media layout. listStyle is false, so deferred
 * loads are not restarted.
 */
package com.belvalin.ad.pool.detail;

import com.belvalin.ad.config2.AdPlacement;
import com.belvalin.ad.pool.AdLoaderPool;
import com.belvalin.res.R;

public class DetailRelativeAdLoaderPool extends AdLoaderPool {

    /**
     * The unit id comes from a string resource resolved once, when the class is loaded.
     */
    private static final AdPlacement fbPlacement = AdPlacement.of("fb",
            "detail_related",
            resString(R.string.fb_detail_relative_ad),
            1);
    private static final AdPlacement admobPlacement = AdPlacement.of("admob",
            "detail_related",
            resString(R.string.google_detail_relative_ad),
            1);

    public DetailRelativeAdLoaderPool() {
        super("detail_related", false);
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
        return "DetailRelativeAdPool";
    }


}
