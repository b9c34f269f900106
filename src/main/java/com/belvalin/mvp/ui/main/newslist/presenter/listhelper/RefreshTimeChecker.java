package com.belvalin.mvp.ui.main.newslist.presenter.listhelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.utils.date.DateUtils;

import java.util.Date;

/**
 * refresh time checker
 */
public class RefreshTimeChecker {
    /**
     * Returns whole minutes from lastTime to timeNow, truncated. From 11:50:30 to 12:00:00 gives
     * 9. It returns -1 for the "fake_time" placeholder or a parse failure. A future lastTime gives
     * a negative value.
     */
    protected long minutesBetween(String timeNow, String lastTime) {
        if (lastTime.equals("fake_time")) {
            return -1;
        }
        long nowTime = 0;
        long last = 0;
        long difference = 0;
        try {
            nowTime = DateUtils.getDateTimeFormat().parse(timeNow).getTime();
            last = DateUtils.getDateTimeFormat().parse(lastTime).getTime();
            difference = (nowTime - last) / (1000 * 60);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return difference;
    }

    protected String currentTimeString() {
        // Uses the same format that is used for parsing, so stored and current strings compare
        // consistently.
        return DateUtils.getDateTimeFormat().format(new Date());
    }

    /**
     * Clear refresh records.
     *
     * @param context context used to open the preferences
     */
    public void clearRefreshRecords(Context context) {
        // Clears every key in "refresh_strategy", not a single key.
        context.getSharedPreferences("refresh_strategy", Context.MODE_PRIVATE).edit().clear().apply();
    }

    public void saveRefreshTime(Context context, String key) {
        context.getSharedPreferences("refresh_strategy", Context.MODE_PRIVATE).edit().putString(key, DateUtils.getDateTimeFormat().format(new Date())).apply();
    }

    /**
     * Gets the last refresh time.
     *
     * @return refresh time.
     */
    protected String getRefreshTime(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("refresh_strategy", Context.MODE_PRIVATE);
        // "fake_time" is the placeholder used when nothing has been stored under the key.
        return preferences.getString(key, "fake_time");
    }

    /**
     * Check the last refresh time to avoid too early refresh.
     *
     * @return true when at least 10 minutes have passed or no valid refresh time is stored
     */
    public boolean shouldRefresh(Context context, String key) {
        String refreshTimeKey = currentTimeString();
        String lastTimeKey = getRefreshTime(context, key);
        long minutes = minutesBetween(refreshTimeKey, lastTimeKey);
        // Any negative result allows a refresh: missing, unparsable, or a stored time in the
        // future. Last 11:52 and now 12:01 gives 9, so no refresh.
        return minutes >= 10 || minutes < 0 || lastTimeKey.equals("fake_time");
    }
}
