/*
 * Loads Facebook native ads and converts them into NativeAdItem objects. onAttached creates the
 * manager and registers this class as its listener, and loadAdAsync asks the manager to load.
 * onAdsLoaded takes the next ad and either caches it or presents it and serves a pending request.
 * onAdError releases waiters through notifyLoaded. setAdsManager can supply a manager from
 * outside.
 */
package com.belvalin.ad.loader.facebook;

import android.util.Log;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.belvalin.ad.cache.AdCache;
import com.belvalin.ad.config2.AdPlacement;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.beans.NativeAdItem;

/**
 * Facebook native loader driven by a NativeAdsManager that asks for 1 ad. loadAdAsync tells the
 * manager to load; results arrive through onAdsLoaded.
 */
public class FBAdLoader extends BaseAdLoader<NativeAd>
    implements NativeAdsManager.Listener {
    /**
     * Null until onAttached runs with a context, or until setAdsManager provides a manager. While
     * it is null, loadAdAsync and onAdsLoaded do nothing.
     */
    private NativeAdsManager adsManager;

    public FBAdLoader(AdPlacement placement) {
        this(placement, false);
    }

    public FBAdLoader(AdPlacement placement, boolean autoLoad) {
        super(placement, autoLoad);
    }

    @Override
    protected NativeAdItem toAdInfo(NativeAd ad) {
        if (ad == null) {
            return null;
        }
        // Unlike the Google loaders, the item is not kept in a field here.
        final NativeAdItem item = NativeAdItem.create();
        item.adTitle = ad.getAdTitle();
        item.adBody = ad.getAdBody();

        NativeAd.Image mainImage = ad.getAdCoverImage();
        NativeAd.Image icon = ad.getAdCoverImage();
        if (mainImage != null && icon != null) {
            item.adLink = mainImage.getUrl();
            item.adIconUrl = icon.getUrl();
        } else if (mainImage == null && icon != null) {
            item.adLink = icon.getUrl();
            item.adIconUrl = icon.getUrl();
        } else if (mainImage != null) {
            item.adLink = mainImage.getUrl();
            item.adIconUrl = mainImage.getUrl();
        }
        item.adAction = ad.getAdCallToAction();
        item.source = ad;
        // The social context text serves as the sponsor.
        item.adSponsor = ad.getAdSocialContext();
        return item;
    }

    /**
     * The manager is created only once, with the application context the loader was attached
     * with.
     */
    @Override
    protected void onAttached() {
        if (adsManager == null && getContext() != null) {
            // The last argument asks for one ad per load.
            adsManager = new NativeAdsManager(getContext().getApplicationContext(), getSdkUnitId(), 1);
            adsManager.setListener(this);
        }
    }

    @Override
    protected int[] getNewsTypes() {
        return new int[]{16, 7};
    }

    @Override
    public void loadAdAsync() {
        if (adsManager != null) {
            adsManager.loadAds();
        }
    }

    @Override
    public void onAdError(AdError adError) {
        Log.e("FBAdLoader", "##happy_sheep## fb Native ads manager failed to load (onAdError ): " + adError.getErrorMessage());
        // Waiters are released on error as well, not only on success.
        notifyLoaded();
    }

    @Override
    public void onAdsLoaded() {
        if (adsManager == null) {
            return;
        }
        // The cache path stores the ad exactly as returned, while the present path skips a null
        // ad.
        NativeAd nativeAd = adsManager.nextNativeAd();
        if (autoLoad && !pendingLoad) {
            AdCache.cacheAd(category, nativeAd, loadBigImage);
        } else {
            if (nativeAd != null) {
                presentNativeAd(nativeAd);
            }
            loadPendingAd();
        }
    }

    /**
     * Returns this for chaining. Because onAttached creates a manager only when none is set, a
     * manager given here before attach is kept. This method does not set a listener on that
     * manager.
     */
    public FBAdLoader setAdsManager(NativeAdsManager adsManager) {
        this.adsManager = adsManager;
        return this;
    }
}
