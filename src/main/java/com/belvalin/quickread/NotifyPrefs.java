/*
 * Persists quick-read notification state in the private "notify.pref" preferences: a cache index,
 * one news id, a one-time vibration flag and the last refresh time. The refresh time is also kept
 * in a static field, written by markRefreshed and cleared by resetRefreshTime, so that
 * shouldRefresh can test it against the DynamicConfig quick-read delay.
 */
package com.belvalin.quickread;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.SdkCore;
import com.belvalin.config.DynamicConfig;

public final class NotifyPrefs {

    private static volatile long lastRefreshTime;
    private static NotifyPrefs instance = new NotifyPrefs();

    private NotifyPrefs() {
    }

    public static NotifyPrefs getInstance() {
        return instance;
    }

    /**
     * A positive cached value is returned as is; otherwise preferences are read, a missing key
     * giving -1, and that result is cached too.
     */
    private long loadLastRefreshTime() {
        if (lastRefreshTime > 0) {
            return lastRefreshTime;
        }
        lastRefreshTime = getPrefs().getLong("last_refresh_ts", -1L);
        return lastRefreshTime;
    }

    public void setLastCacheIndex(long index) {
        getPrefs().edit().putLong("last_cache_index", index).apply();
    }

    public void setOnlyNewsId(String newsId) {
        getPrefs().edit().putString("only_news_id", newsId).apply();
    }

    public void setFirstVibrate(boolean isFirst) {
        getPrefs().edit().putBoolean("frist_vibrate", isFirst).apply();
    }


    public SharedPreferences getPrefs() {
        return SdkCore.getAppContext().getSharedPreferences("notify.pref", Context.MODE_PRIVATE);
    }

    public long getLastCacheIndex() {
        try {
            return getPrefs().getLong("last_cache_index", 0L);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public boolean isFirstVibrate() {
        return getPrefs().getBoolean("frist_vibrate", false);
    }

    // 获取一条新闻ID
    public String getOnlyNewsId() {
        return getPrefs().getString("only_news_id", "");
    }

    public void markRefreshed() {
        lastRefreshTime = System.currentTimeMillis();
        getPrefs().edit().putLong("last_refresh_ts", lastRefreshTime).apply();
    }

    /**
     * True once more than the configured delay has passed since the last refresh.
     */
    public boolean shouldRefresh() {
        if (lastRefreshTime == -1) { // 从未刷新过
            return true;
        }
        return System.currentTimeMillis() - loadLastRefreshTime() > DynamicConfig.getInstance().getQuickReadDelayTime();
    }

    /**
     * Zero makes the next loadLastRefreshTime read preferences again, where the key is now gone.
     */
    public void resetRefreshTime() {
        lastRefreshTime = 0L;
        getPrefs().edit().remove("last_refresh_ts").apply();
    }

}
