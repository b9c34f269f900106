/*
 * Loads AdMob content native ads and converts each one into a NativeAdItem. onAttached builds the
 * AdLoader with an AdListener and registers this class as the content-ad listener. When the ad
 * arrives, onContentAdLoaded either caches it or presents it and serves the pending request.
 * toAdInfo keeps its result in the shared adItem field, so click logging can read the advertiser
 * and detach can destroy the source ad.
 */
package com.belvalin.ad.loader.admob;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.belvalin.ad.cache.AdCache;
import com.belvalin.ad.config2.AdPlacement;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.beans.NativeAdItem;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.ListUtils;

import java.util.List;

public class GoogleContentAdLoader extends GoogleAdLoader<NativeContentAd>
    implements NativeContentAd.OnContentAdLoadedListener
{
    public GoogleContentAdLoader(AdPlacement placement) {
        this(placement, false);
    }

    public GoogleContentAdLoader(AdPlacement placement, boolean autoLoad) {
        super(placement, autoLoad);
    }

    @Override
    protected NativeAdItem toAdInfo(NativeContentAd nativeContentAd) {
        if (nativeContentAd == null) {
            return null;
        }
        // Storing the item in adItem is what lets onAdOpened log it and detach destroy its source.
        final NativeAdItem item = adItem = NativeAdItem.create();
        item.source = nativeContentAd;
        item.adTitle = nativeContentAd.getHeadline().toString();
        item.adBody = nativeContentAd.getBody().toString();
        item.adAction = nativeContentAd.getCallToAction().toString();

        final List<NativeAd.Image> images = nativeContentAd.getImages();
        NativeAd.Image mainImage = ListUtils.isNotEmpty(images) ? images.get(0) : null;
        // Content ads supply a logo rather than an app icon, and the logo is used as the icon
        // here.
        NativeAd.Image icon = nativeContentAd.getLogo();

        // Example: with both images, adLink is the main image URI and adIconUrl is the logo URI.
        // With only one of them, both fields get that single URI. With neither, both fields stay
        // unset.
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
        // The advertiser name becomes the sponsor, which the click log sends.
        item.adSponsor = nativeContentAd.getAdvertiser().toString();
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
                        Log.e("GoogleContentAdLoader", "##happy_sheep## goo content Native ads loaded errorCode :" + errorCode);
                        notifyLoaded();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        DebugLog.logError("GoogleContentAdLoader", "google " + "Native ads loaded");
                        // Signals the end of the request; the ad itself arrives through
                        // onContentAdLoaded.
                        notifyEnd();
                    }

                    @Override
                    public void onAdClosed() {
                        // This override and onAdLeftApplication only call super, so closing the ad
                        // or leaving the app changes no loader state.
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }
                })
                .forContentAd(this)
                .build();
    }

    @Override
    protected int[] getNewsTypes() {
        return new int[]{27, 25};
    }

    @Override
    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
        // A detached loader has no adLoader, so results that arrive after detach are ignored.
        if (adLoader == null) {
            return;
        }
        // With autoLoad set and no waiting request, the ad is only cached. Otherwise it is
        // presented immediately.
        if (autoLoad && !pendingLoad) {
            AdCache.cacheAd(category, nativeContentAd, loadBigImage);
        } else {
            if (nativeContentAd != null) {
                presentNativeAd(nativeContentAd);
            }
            // Called even when no ad came back, so a waiting request is always answered.
            loadPendingAd();
        }
    }
}
