/*
 * Supplies the built-in Facebook and AdMob placements for the "detail" category, both with style
 * 3, used when AdConfigManager has no entry for it. listStyle is false, so its loaders never
 * restart deferred loads.
 */
package com.belvalin.ad.pool.detail;

import com.belvalin.ad.config2.AdPlacement;
import com.belvalin.ad.pool.AdLoaderPool;
import com.belvalin.res.R;

public class DetailNewsAdLoaderPool extends AdLoaderPool {

    /**
     * Resolved through resString when the class is first loaded, so the app instance must already
     * exist by then.
     */
    private static final AdPlacement fbPlacement = AdPlacement.of("fb",
            "detail", resString(R.string.fb_detail_ad_placement_id),
            3);
    private static final AdPlacement admobPlacement = AdPlacement.of("admob",
            "detail", resString(R.string.google_unit_id_detail),
            3);

    public DetailNewsAdLoaderPool() {
        super("detail", false);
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
        return "DetailNewsAdLoaderPool";
    }
}
