/*
 * Loads AdMob app-install native ads and converts each one into a NativeAdItem. onAttached builds
 * the AdLoader with an AdListener for open, failure and load events and registers this class to
 * receive the ad. onAppInstallAdLoaded then either caches the ad for later or presents it and
 * serves the pending request. toAdInfo also stores its result in the shared adItem field, which
 * both click logging and detach read.
 */
package com.belvalin.ad.loader.admob;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.belvalin.ad.cache.AdCache;
import com.belvalin.ad.config2.AdPlacement;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.beans.NativeAdItem;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.ListUtils;

import java.util.List;

public class GoogleAppInstallAdLoader extends GoogleAdLoader<NativeAppInstallAd>
    implements NativeAppInstallAd.OnAppInstallAdLoadedListener
{
    public GoogleAppInstallAdLoader(AdPlacement placement) {
        this(placement, false);
    }

    public GoogleAppInstallAdLoader(AdPlacement placement, boolean autoLoad) {
        super(placement, autoLoad);
    }

    @Override
    protected NativeAdItem toAdInfo(NativeAppInstallAd appInstallAd) {
        if (appInstallAd == null) {
            return null;
        }
        // Keeping the item in adItem lets onAdOpened log its sponsor and lets detach destroy this
        // source.
        final NativeAdItem item = adItem = NativeAdItem.create();
        item.source = appInstallAd;
        item.adTitle = appInstallAd.getHeadline().toString();
        item.adBody = appInstallAd.getBody().toString();
        // A missing call to action leaves adAction null.
        item.adAction = appInstallAd.getCallToAction() != null ? appInstallAd.getCallToAction().toString() : null;

        final List<NativeAd.Image> images = appInstallAd.getImages();
        NativeAd.Image mainImage = ListUtils.isNotEmpty(images) ? images.get(0) : null;
        NativeAd.Image icon = appInstallAd.getIcon();

        // Example: with a main image and an icon, adLink is the main image URI and adIconUrl is
        // the icon URI. With only one of the two, both fields get that one URI. With neither, both
        // fields stay unset.
        if (mainImage != null && icon != null) {
            item.adLink = mainImage.getUri().toString();
            item.adIconUrl = icon.getUri().toString();
        } else if (mainImage == null && icon != null) {
            item.adLink = icon.getUri().toString();
            item.adIconUrl = icon.getUri().toString();
        } else if (mainImage != null) {
            item.adLink = mainImage.getUri().toString();
            item.adIconUrl = mainImage.getUri().toString();
        }
        // The sponsor is the store text, which onAdOpened sends with the click log.
        item.adSponsor = appInstallAd.getStore().toString();
        return item;
    }

    /**
     * The listener only sends a click log after an item has been converted. onAdFailedToLoad logs the code
     * and still calls notifyLoaded, so waiters are released on failure.
     */
    @Override
    protected void onAttached() {
        adLoader = createAdLoaderBuilder()
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        if (adItem != null) {
                            BaseAdLoader.sendAdClickLog("google", adItem.adSponsor);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.e("GoogleAppAdLoader", "##happy_sheep## goo app Native ads loaded errorCode :" + errorCode);
                        notifyLoaded();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        DebugLog.logError("GoogleAppAdLoader", "google " + "Native ads loaded");
                        // onAdLoaded only signals the end of the request; the ad itself is
                        // delivered through onAppInstallAdLoaded.
                        notifyEnd();
                    }
                })
                .forAppInstallAd(this)
                .build();
    }

    @Override
    protected int[] getNewsTypes() {
        return new int[]{26, 24};
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
        // After detach the loader is null, so an ad that arrives late is dropped.
        if (adLoader == null) {
            return;
        }
        // When autoLoad is set and nobody is waiting, the ad only goes into AdCache under this
        // category. Otherwise it is shown at once.
        if (autoLoad && !pendingLoad) {
            AdCache.cacheAd(category, appInstallAd, loadBigImage);
        } else {
            if (appInstallAd != null) {
                presentNativeAd(appInstallAd);
            }
            // Runs even when the ad is null, so a waiting request is still served.
            loadPendingAd();
        }
    }
}
