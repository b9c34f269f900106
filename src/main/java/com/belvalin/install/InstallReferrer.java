/*
 * Reads and saves the install referrer. The value held in memory by ReferrerReceiver takes
 * priority, and the saved preference is the fallback. The preference file is opened once and kept
 * in a static field.
 */
package com.belvalin.install;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvalin.receiver.ReferrerReceiver;
import com.belvalin.utils.DebugLog;

/**
 * Install referrer helper.
 */
public final class InstallReferrer
{
    // shared preference
    static SharedPreferences prefs;

    // last read install referrer
    private static String installReferrer = "";

    public static String getInstallReferrer(Context context)
    {
        // take the referrer from ReferrerReceiver first
        installReferrer = ReferrerReceiver.getReferrer();
        DebugLog.logError("", "### reflect sInstallReferrer = " + installReferrer);

        // load from shared-preference
        if (TextUtils.isEmpty(installReferrer))
        {
            // Falls back to the value written by saveInstallReferrer, or empty text if nothing was
            // saved.
            installReferrer = getPrefs(context).getString("install_referrer", "");
        }

        return installReferrer;
    }

    public static void saveInstallReferrer(Context context, String referrer)
    {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("install_referrer", referrer);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public static void markReferrerSent(Context context)
    {
        getPrefs(context).edit().putBoolean("referrer_sent", true).apply();
    }

    private static SharedPreferences getPrefs(Context context)
    {
        if (prefs == null)
        {
            // The first context passed fixes the preferences object for all later calls.
            prefs = context.getSharedPreferences("avazu.config", Context.MODE_PRIVATE);
        }

        return prefs;
    }
}
