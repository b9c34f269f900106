/*
 * Supplies the built-in Facebook and AdMob placements for the "gallery" category, both with style
 * 1, used when AdConfigManager finds no gallery entry. listStyle is false, so pending loads stay
 * deferred.
 */
package com.belvalin.ad.pool.detail;

import com.belvalin.ad.config2.AdPlacement;
import com.belvalin.ad.pool.AdLoaderPool;
import com.belvalin.res.R;

public class GalleryAdLoaderPool extends AdLoaderPool {

    /**
     * Built when the class is first loaded, through the app's resources.
     */
    private static final AdPlacement fbPlacement = AdPlacement.of("fb",
            "gallery", resString(R.string.fb_gallery_ad_placement_id),
            1);
    private static final AdPlacement admobPlacement = AdPlacement.of("admob",
            "gallery", resString(R.string.google_gallery_ad),
            1);

    public GalleryAdLoaderPool() {
        super("gallery", false);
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
        return "GalleryAdLoaderPool";
    }
}
