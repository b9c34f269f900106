/*
 * Keeps native ad objects in a static map keyed by category and big-image flag, each key holding a
 * list in insertion order. cacheAd appends a timestamped CachedAd after trimming a list of two or
 * more down to at most one survivor, so a key holds at most two ads after an add. takeAd drops
 * expired entries and hands out the oldest remaining one. Ads removed by trimming are destroyed
 * through destroyAd, which handles the three ad SDK types.
 */
package com.belvalin.ad.cache;

import com.facebook.ads.NativeAdBase;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class AdCache {

  private static final Map<CacheKey, List<CachedAd>> cache = new HashMap<>();

  // keeps the newest maxCacheSize entries that are not expired, destroys the rest
  public static List<CachedAd> trimList(List<CachedAd> adList, int maxCacheSize) {
    // Number of oldest entries to drop by position; for example, three ads with a maximum of one
    // gives 2, so the first two go and the third stays unless expired. A value of zero or less
    // removes only expired ads.
    int trimIndex = adList.size() - maxCacheSize;
    Iterator<CachedAd> iterator = adList.iterator();
    int index = 0;
    while (iterator.hasNext()) {
      CachedAd currentNode = iterator.next();
      index++;

      // index counts from 1, so it matches trimIndex as a count of leading entries.
      if (index <= trimIndex || currentNode.isExpired()) {
        iterator.remove();
        destroyAd(currentNode.getAd());
      }
    }
    return adList;
  }

  public static void clear() {
    // Lists are dropped without calling destroyAd on their ads.
    cache.clear();
  }

  public static void destroyAd(Object adObject) {
    if (adObject instanceof NativeAdBase) {
      ((NativeAdBase) adObject).destroy();
    } else if (adObject instanceof NativeAppInstallAd) {
      ((NativeAppInstallAd) adObject).destroy();
    } else if (adObject instanceof NativeContentAd) {
      ((NativeContentAd) adObject).destroy();
    }
  }

  /**
   * Takes the oldest unexpired ad cached under the key out of the cache (expired ones are
   * destroyed), or null when there is none.
   */
  public static Object takeAd(String tag, boolean bigImage) {
    List<CachedAd> adList = cache.get(CacheKey.of(tag, bigImage));
    if (adList == null) {
      return null;
    }
    // Passing the list's own size makes the position limit zero, so only expired ads are removed.
    trimList(adList, adList.size());
    // The returned ad is not destroyed; the caller takes it over.
    return adList.isEmpty() ? null : adList.remove(0).getAd();
  }

  public static void cacheAd(String tag, Object adObject, boolean bigImage) {
    if (adObject == null) {
      return;
    }
    CacheKey cacheKey = CacheKey.of(tag, bigImage);
    List<CachedAd> adList = cache.get(cacheKey);
    if (adList == null) {
      adList = new LinkedList<>();
    } else if (adList.size() >= 2) {
      trimList(adList, 1);
    }

    CachedAd cachedAd = new CachedAd(adObject, System.currentTimeMillis());
    adList.add(cachedAd);

    // Needed for a newly made list; for an existing list it stores the same object again.
    cache.put(cacheKey, adList);
  }
}
