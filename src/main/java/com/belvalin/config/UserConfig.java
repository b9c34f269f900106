/*
 * Keeps per-user state in "user-config" preferences: the last open time, sign-in and account
 * flags, an attribution report string, a hint counter, and upload cool-downs for app, call and
 * email data. Each cool-down is stored as an absolute deadline. Its can-upload check passes when
 * no deadline was set or the current time is past it. The channel is read from manifest metadata
 * and cached in a static field.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.SdkCore;
import com.belvalin.utils.DeviceInfo;

public class UserConfig {
    private static UserConfig instance = new UserConfig();
    private static String channel = ""; // 渠道

    private UserConfig() {
    }

    public static UserConfig getInstance() {
        return instance;
    }

    public SharedPreferences getPrefs() {
        SharedPreferences prefs =
                SdkCore.getAppContext().getSharedPreferences(
                        "user-config", Context.MODE_PRIVATE);
        return prefs;
    }

    // 用户上次打开APP的时间
    public void setLastOpenAppTime(long lastTime) {
        getPrefs().edit().putLong("l_o_a_t", lastTime).apply();
    }

    // 用户上次打开APP的时间
    public long getLastOpenAppTime() {
        // With nothing stored, it returns the current time, so a first run looks like an open that
        // just happened.
        return getPrefs().getLong("l_o_a_t", System.currentTimeMillis());
    }

    public void setUserSignedIn(boolean signedIn) {
        getPrefs().edit().putBoolean("u_s_l", signedIn).apply();
    }

    public boolean isUserSignedIn() {
        return getPrefs().getBoolean("u_s_l", false);
    }

    public void setAfReport(String afReport) {
        getPrefs().edit().putString("af_report", afReport).apply();
    }

    public String getAfReport(Context c) {
        return getPrefs().getString("af_report", "");
    }

    /**
     * The delay is multiplied by 1000 and added to now, so the argument is read as seconds; e.g.
     * 60 sets a deadline one minute ahead. A later call replaces the deadline.
     */
    public void setUploadAppDelay(long minDelay) {
        long minute = minDelay * 1000;
        getPrefs().edit().putLong("upload_app_ts", System.currentTimeMillis() + minute).apply();
    }

    public void setUploadCallDelay(long minDelay) {
        long minute = minDelay * 1000;
        getPrefs().edit().putLong("upload_call_ts", System.currentTimeMillis() + minute).apply();
    }

    public void setUploadEmailDelay(long minDelay) {
        long minute = minDelay * 1000;
        getPrefs().edit().putLong("upload_email_ts", System.currentTimeMillis() + minute).apply();
    }

    /**
     * 0 means no deadline was ever set, so the first upload is allowed. The comparison is strict,
     * so at the exact deadline millisecond it still returns false.
     */
    public boolean canUploadApp() {
        long ts = getPrefs().getLong("upload_app_ts", 0);
        if (ts == 0) {
            return true;
        } else {
            return System.currentTimeMillis() > ts;
        }
    }

    /**
     * Same deadline rule as canUploadApp, applied to the call deadline.
     */
    public boolean canUploadCall() {
        long ts = getPrefs().getLong("upload_call_ts", 0);
        if (ts == 0) {
            return true;
        } else {
            return System.currentTimeMillis() > ts;
        }
    }

    /**
     * Same deadline rule as canUploadApp, applied to the email deadline.
     */
    public boolean canUploadEmail() {
        long ts = getPrefs().getLong("upload_email_ts", 0);
        if (ts == 0) {
            return true;
        } else {
            return System.currentTimeMillis() > ts;
        }
    }

    public int getSqpHint() {
        return getPrefs().getInt("s_q_p_h", 0);
    }

    public void setSqpHint(int hintTimes) {
        getPrefs().edit().putInt("s_q_p_h", hintTimes).apply();
    }

    public void setResetFbLogin(boolean resetFbLogin) {
        getPrefs().edit().putBoolean("reset_fb_login", resetFbLogin).apply();
    }

    public boolean isResetFbLogin() {
        return getPrefs().getBoolean("reset_fb_login", false);
    }

    /**
     * A non-empty cached channel is returned directly. Otherwise the BELVALIN_CHANNEL metadata is
     * read again, so an empty result causes a lookup on every call.
     */
    public String getChannel(Context c) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        if (TextUtils.isEmpty(channel)) {
            channel = DeviceInfo.getMetaData(c, "BELVALIN_CHANNEL");
        }

        Log.e("", "### parse market from preference : " + channel);
        return channel;
    }
}
