/*
 * Base for the AdMob native loaders. It builds an AdLoader.Builder with native-ad options and one
 * shared video setting, and it loads through whatever AdLoader a subclass assigned in onAttached.
 * Subclasses also fill adItem when they convert an ad. detach releases that item and destroys its
 * source through AdCache, then clears adLoader, so later load requests and late SDK results are
 * ignored.
 */
package com.belvalin.ad.loader.admob;

import android.text.TextUtils;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.belvalin.ad.cache.AdCache;
import com.belvalin.ad.config2.AdPlacement;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.beans.NativeAdItem;
import com.belvalin.res.R;

public abstract class GoogleAdLoader<T> extends BaseAdLoader<T> {
    protected AdLoader adLoader;
    protected NativeAdItem adItem;
    /**
     * Built once in the constructor and reused by every builder this loader creates; videos start
     * with sound on.
     */
    private VideoOptions videoOptions;

    public GoogleAdLoader(AdPlacement placement, boolean autoLoad) {
        super(placement, autoLoad);
        videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();
    }

    @Override
    public void detach() {
        super.detach();
        // adItem is set only after a subclass's toAdInfo has converted an ad. The SDK object is
        // destroyed before the item is released, and nulling the field makes a second detach a
        // no-op.
        if (adItem != null) {
            AdCache.destroyAd(adItem.source);
            adItem.release();
            adItem = null;
        }
        // With adLoader null, loadAdAsync returns early and the subclasses' loaded callbacks drop
        // any result that arrives late.
        adLoader = null;
    }

    protected AdLoader.Builder createAdLoaderBuilder() {
        // fall back to the unit id from the resources when none is configured
        String sdkUnitId = TextUtils.isEmpty(getSdkUnitId())
                ? getString(R.string.google_unit_id_list) : getSdkUnitId();
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), sdkUnitId);
        // Only one image is requested, which is why the subclasses read just images.get(0) as the
        // main image.
        return builder.withNativeAdOptions(new NativeAdOptions.Builder()
                .setImageOrientation(2)
                .setRequestMultipleImages(false)
                .setVideoOptions(videoOptions)
                .build());
    }

    @Override
    public void loadAdAsync() {
        // Nothing is requested before onAttached has built the loader or after detach.
        if (adLoader == null) {
            return;
        }
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
