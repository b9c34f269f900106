/*
 * Counts preloads per calendar day in a shared-preferences file, keyed by today's date string, and
 * reports the limit as reached once the count meets a daily cap taken from VideoTipsManager. load
 * reads today's count and drops every other day, and increase bumps the count and saves it.
 */
package com.belvalin.adapters.vh.recycler.news.video.preload;

import android.util.Log;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.dialog.video.VideoTipsManager;
import com.belvalin.utils.SharedPrefsHelper;
import com.belvalin.utils.date.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class DailyPreloadLimit implements PreloadLimit {

    /**
     * -1 means the cap has not been fetched yet, and isLimitReached fetches it on its first call.
     * A negative result is fetched again on the next call, while any other value is kept for the
     * life of this object.
     */
    int dailyLimit = -1;
    int preloadedCount;

    private String todayKey() {
        try {
            return DateUtils.getDateFormat().format(new Date());
        } catch (Exception e) {
            // If formatting fails, the key becomes the day-of-year number, such as "45", so that
            // day's count is stored under a different key from the dated one.
            return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        }
    }

    @Override
    public void load() {
        // The count is read before reset() because reset clears every key in the pref file;
        // today's count is then written back, so only earlier days are dropped.
        preloadedCount = SharedPrefsHelper.getPrefs(BelvaLinApp.getInstance(), "video_jio_pref").getInt(todayKey(), 0);

        reset();
        saveCount();
    }

    @Override
    public void increase() {
        preloadedCount++;
        saveCount();
    }

    private void saveCount() {
        SharedPrefsHelper.getPrefs(BelvaLinApp.getInstance(), "video_jio_pref").edit()
                .putInt(todayKey(), preloadedCount).apply();
    }

    @Override
    public boolean isLimitReached() {
        if (dailyLimit < 0) {
            dailyLimit = VideoTipsManager.getInstance().getJioPreloadNum();
        }

        // A cap of 0 or below blocks all preloading: the limit counts as reached even when nothing
        // has been preloaded.
        if (dailyLimit <= 0) {
            return true;
        }

        Log.e("", "### video 预加载每天数量限制 : " + dailyLimit + ", 已经预加载数量: " + preloadedCount);
        // With a cap of 5, counts from 0 to 4 allow another preload, and 5 does not.
        return preloadedCount >= dailyLimit;
    }

    /**
     * 清零
     */
    public void reset() {
        SharedPrefsHelper.getPrefs(BelvaLinApp.getInstance(), "video_jio_pref").edit().clear().apply();
    }
}
