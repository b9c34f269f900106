/*
 * Keeps an install time and one-shot flags in the private "fb_event_pref" preferences and uses
 * them to call an engagement listener in the first days after install. recordInstall stores the
 * timestamp once, and trackEngagement counts calendar days since it. Each callback fires at most
 * once because its flag is set first. Until recordInstall has run, the day count is 0 and nothing
 * fires.
 */
package com.belvalin.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class EventTracker {
    /**
     * Volatile so that the double-checked lazy setup in getInstance publishes a fully built
     * instance.
     */
    private static volatile EventTracker instance;

    private EventTracker() {
    }

    /**
     * Counts calendar-day boundaries, not 24-hour spans: an install on Dec 31 of a 365-day year,
     * checked on Jan 2, gives 2 - 365 = -363, and the loop then adds 365 for a result of 2.
     */
    private static int daysSince(Date targetDate) {

        //保存安装时间时的
        Calendar c = Calendar.getInstance();
        c.setTime(targetDate);

        Calendar todayC = Calendar.getInstance();
        todayC.setTime(Calendar.getInstance().getTime());

        int mDay = c.get(Calendar.DAY_OF_YEAR); //一年中的某一天
        int todayDay = todayC.get(Calendar.DAY_OF_YEAR);
        int day = todayDay - mDay;

        //跨年时补上之前各年的天数
        Calendar cursor = (Calendar) c.clone();
        while (cursor.get(Calendar.YEAR) < todayC.get(Calendar.YEAR)) {
            day += cursor.getActualMaximum(Calendar.DAY_OF_YEAR);
            cursor.add(Calendar.YEAR, 1);
        }
        return day;
    }

    public static EventTracker getInstance() {
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker();
                }
            }
        }
        return instance;
    }

    private boolean hasFlag(Context context, String flagKey) {
        SharedPreferences pref = getPrefs(context, "fb_event_pref");
        if (pref != null) {
            return pref.getBoolean(flagKey, false);
        }
        return false;
    }

    private long getInstallTimestamp(Context context) {
        SharedPreferences pref = getPrefs(context, "fb_event_pref");
        if (pref != null) {
            // Defaults to now when no install time is stored, which makes the day count 0.
            return pref.getLong("INSTALL_TIMESTAMP", System.currentTimeMillis());
        }
        return 0;
    }

    private void setFlag(Context context, String flagKey) {
        SharedPreferences pref = getPrefs(context, "fb_event_pref");
        if (pref != null) {
            pref.edit().putBoolean(flagKey, true).apply();
        }
    }

    private static SharedPreferences getPrefs(Context context, String name) {
        if (context == null) {
            Log.d("", "###context is null...");
            return null;
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }


    public void recordInstall(Context context) {
        SharedPreferences pref = getPrefs(context, "fb_event_pref");
        if (pref != null) {
            long timeStamp = pref.getLong("INSTALL_TIMESTAMP", 0);
            // Only the first call stores a time; later calls keep the original install time.
            if (timeStamp <= 0) {
                Log.e("", "### pkg : " + context.getPackageName() + " install at : " + new Date(System.currentTimeMillis()));
                pref.edit().putLong("INSTALL_TIMESTAMP", System.currentTimeMillis()).apply();
            }
        }
    }

    public void trackEngagement(Context context, EngagementListener listener) {
        if (context == null || listener == null) {
            return;
        }

        long installTimestamp = getInstallTimestamp(context);
        if (installTimestamp > 0) {
            int days = daysSince(new Date(installTimestamp));
            // On day 1 both checks can pass, so both callbacks fire in the same call.
            if (days == 1 && !hasFlag(context, "add_to_cart")) {
                setFlag(context, "add_to_cart");
                listener.onAddToCart();
            }
            if (days >= 1 && days <= 6 && !hasFlag(context, "add_to_wish_list")) {
                setFlag(context, "add_to_wish_list");
                listener.onAddToWishList();
            }
        }

    }

    public interface EngagementListener {
        void onAddToCart();

        void onAddToWishList();
    }
}
