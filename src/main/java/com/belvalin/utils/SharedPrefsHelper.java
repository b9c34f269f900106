package com.belvalin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class SharedPrefsHelper {

    /**
     * Returns a private preferences file by name, or null with a debug log for a null context, so
     * callers must check for null.
     */
    public static SharedPreferences getPrefs(Context ctx, String name) {
        if (ctx == null) {
            Log.d("", "###context is null...");
            return null;
        }
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
