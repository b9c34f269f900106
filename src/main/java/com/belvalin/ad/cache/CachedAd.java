/*
 * Wraps a cached ad object with the time it was cached, and reports it expired once more than ten
 * minutes have passed.
 */
package com.belvalin.ad.cache;

import com.belvalin.utils.DebugLog;

public class CachedAd {
  public CachedAd next = null;
  private Object ad;
  private long timestamp;

  public CachedAd(Object ad, long timestamp) {
    this.ad = ad;
    this.timestamp = timestamp;
  }

  public Object getAd() {
    return ad;
  }

  public boolean isExpired() {
    // The limit is 600000 ms; an ad exactly 600000 ms old still counts as fresh.
    boolean expired = System.currentTimeMillis() - timestamp > 10 * 60 * 1000;
    DebugLog.logError("", "### ===> ad  " + ad + " is expired : " + expired);
    return expired;
  }
}
