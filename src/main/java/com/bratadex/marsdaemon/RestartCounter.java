/*
 * Counts restarts in a SharedPreferences file opened with MODE_MULTI_PROCESS. shouldNotRestart
 * reads the stored count: while it is five or less it increments the count and returns false, and
 * once it exceeds five it returns true without changing it. clearWhenAppQuit resets the count to
 * zero, which allows restarts again.
 */
package com.bratadex.marsdaemon;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Restart counter hold by SharedPreferences
 */
public final class RestartCounter {

    private static final String FILE = "daemon_restart_file";
    private static final int MAX_RETRY = 5;
    private static final String KEY = "restart_count";

    private RestartCounter() {
    }

    public static void clearWhenAppQuit(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE, Context.MODE_MULTI_PROCESS);
        // commit writes synchronously, so the reset is stored before this returns.
        preferences.edit().putInt(KEY, 0).commit();
    }

    /**
     * @param context context
     * @return should not restart later
     */
    public static boolean shouldNotRestart(Context context) {
        if (context == null) {
            // Without a context the answer is to allow a restart, and the count is left untouched.
            return false;
        }
        boolean result = false;
        SharedPreferences sharedPreferences = context.
                getSharedPreferences(FILE, Context.MODE_MULTI_PROCESS);
        // Trace after a reset: stored counts 0 through 5 each return false and are incremented, so
        // the seventh call sees 6 and gets true.
        int count = sharedPreferences.getInt(KEY, 0);
        //*超过5次
        if (count > MAX_RETRY) {
            return true;
        }
        //*累加
        sharedPreferences.edit().putInt(KEY, count + 1).commit();
        // Logs the count as read, before the increment.
        Log.e("", "### restart count : " + count);
        if (count > MAX_RETRY) {
            result = true;
        }
        return result;
    }

}
