/*
 * Runs native-ad requests over an AdLoaderPool that offers three loaders. A static factory chooses
 * the pool type, and the constructor attaches the pool to the context and the caller's listener.
 * requestAdFlagged stores the category, picks a starting loader at random and tries it. An ad
 * object returned directly is presented through the loader the pool picks for it. A failure
 * reported through the shared NativeAdListener makes the dispatcher ask the pool for another
 * loader. destroy detaches the pool's loaders.
 */
package com.belvalin.ad.dispatch;

import android.content.Context;

import com.belvalin.ad.listener.AdLoadListener;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.ad.pool.AdLoaderPool;
import com.belvalin.ad.pool.detail.DetailNewsAdLoaderPool;
import com.belvalin.ad.pool.detail.DetailRelativeAdLoaderPool;
import com.belvalin.ad.pool.detail.DetailTitleAdLoaderPool;
import com.belvalin.ad.pool.detail.GalleryAdLoaderPool;
import com.belvalin.ad.pool.list.ListAdLoaderPool;
import com.belvalin.ad.pool.list.ListHDAdLoaderPool;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.DeviceInfo;

import java.util.Random;

public class AdDispatcher {

  private static final Random random = new Random();
  private AdLoaderPool source;
  /**
   * Shared by the first try, fallbacks and presentation; a new request overwrites it, so a late
   * failure from an earlier request retries with the newer category.
   */
  private String category = "";
  /**
   * 0 selects the Facebook loader, 1 the app-install loader and 2 the content loader.
   */
  private int adapterIndex = 0;

  private AdDispatcher(Context context, AdLoadListener listener, AdLoaderPool source) {
    this.source = source;
    this.source.attach(context, listener);
  }

  private void tryLoader(BaseAdLoader loader, boolean bigImage) {
    // Returning here sends no failure callback, so an unavailable loader ends the fallback chain.
    if (isLoaderUnavailable(loader)) {
      return;
    }

    loader.setLoadBigImageAd(bigImage);
    loader.setNativeAdListener(listener);
    // A non-null result is presented at once; on null, further progress comes only through the
    // listener set above.
    Object adObject = loader.loadAd(category);
    if (adObject != null) {
      presentAd(adObject, bigImage);
    }
  }

  private void presentAd(Object adObject, boolean bigImage) {
    // The pool picks the presenting loader for this ad object; when it returns null the ad is not
    // presented.
    BaseAdLoader loader = source.loaderFor(adObject);
    if (loader != null) {
      loader.setCategory(category);
      loader.setLoadBigImageAd(bigImage);
      loader.presentNativeAd(adObject);
    }
  }

  BaseAdLoader.NativeAdListener listener =
      new BaseAdLoader.NativeAdListener() {
        @Override
        public void onAdLoaded(BaseAdLoader adLoader) {}

        @Override
        public void onAdFailed(BaseAdLoader adLoader, boolean isBigImage) {
          DebugLog.logError(
              "AdLoaderDispatcher", "load ad failed: " + adLoader.getClass().getSimpleName());
          // adapterIndex is the loader the request started with, which nextLoader skips; a null
          // loader ends the chain.
          BaseAdLoader loader = source.nextLoader(adapterIndex);
          if (loader != null) {
            tryLoader(loader, isBigImage);
          }
        }
      };

  public static AdDispatcher create(Context context, AdLoadListener listener) {
    return new AdDispatcher(context, listener, new ListAdLoaderPool());
  }

  public static AdDispatcher createPrimary(Context context, AdLoadListener listener) {
    return new AdDispatcher(context, listener, new ListHDAdLoaderPool());
  }

  public static AdDispatcher createSecondary(Context context, AdLoadListener listener) {
    return new AdDispatcher(context, listener, new DetailNewsAdLoaderPool());
  }

  public static AdDispatcher createTertiary(Context context, AdLoadListener listener) {
    return new AdDispatcher(context, listener, new DetailTitleAdLoaderPool());
  }

  public static AdDispatcher createQuaternary(Context context, AdLoadListener listener) {
    return new AdDispatcher(context, listener, new DetailRelativeAdLoaderPool());
  }

  public static AdDispatcher createQuinary(Context context, AdLoadListener listener) {
    return new AdDispatcher(context, listener, new GalleryAdLoaderPool());
  }

  public void destroy() {
    if (source != null) {
      source.detachAll();
    }
  }

  public void requestAd(String tag, String countryCode) {
    requestAdFlagged(tag, countryCode, false);
  }

  /**
   * Starts a request for the category countryCode (big-image ads when flag is set) with one of
   * the pool's three loaders picked at random; its failure moves on to the others.
   */
  public void requestAdFlagged(String tag, String countryCode, boolean flag) {
    // A null country code becomes an empty category.
    category = countryCode == null ? "" : countryCode;
    // Yields 0, 1 or 2 with equal chance; for example, 1 starts with the app-install loader.
    adapterIndex = random.nextInt(3);
    tryLoader(adapterIndex == 0 ? source.getFbLoader()
        : adapterIndex == 1 ? source.getAppInstallLoader() : source.getContentLoader(), flag);
  }

  // true when the loader is missing, detached or there is no network
  public boolean isLoaderUnavailable(BaseAdLoader loader) {
    // Checked on every attempt, including fallbacks, so losing the network mid-chain ends it.
    return loader == null
        || !loader.isAttached()
        || !DeviceInfo.isNetworkAvailable(BelvaLinApp.getInstance());
  }
}
