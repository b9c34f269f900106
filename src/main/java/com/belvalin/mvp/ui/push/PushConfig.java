/*
 * Process-wide singleton that keeps push settings in the private "push-config" shared preferences,
 * fetched from SdkCore's app context on every call. Setters write with apply(), so they return
 * before the write reaches disk, and getters read with fixed defaults. The pull interval and last
 * pull time are also held in static fields, so the scheduler's repeated checks avoid preference
 * reads; 0 in those fields means "not loaded yet".
 */
package com.belvalin.mvp.ui.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.SdkCore;

public class PushConfig {
    private static PushConfig instance = new PushConfig();

    private PushConfig() {
    }

    public static PushConfig getInstance() {
        return instance;
    }

    /**
     * The cache is updated before the write, so getPullInterval sees the new value at once even
     * while apply() is still pending.
     */
    public void setPullInterval(int minutes) {
        cachedPullInterval = minutes;
        getPrefs().edit().putInt("pull_interval", cachedPullInterval).apply();
    }

    public void setPullTime(long timeInMillis) {
        cachedPullTime = timeInMillis;
        getPrefs().edit().putLong("pull_time", cachedPullTime).apply();
    }

    /**
     * Only positive values are stored; 0 or a negative value leaves the previous value, or the
     * default of 168, in place.
     */
    public void setTokenExpiredTime(Long expiredTime) {
        if(expiredTime > 0) {
            getPrefs().edit().putLong("token_expired_time", expiredTime).apply();
        }
    }

    public void setPullPushId(String pushId) {
        getPrefs().edit().putString("pull-push-id", pushId).apply();
    }

    public void setTokenClear(boolean toClear) {
        getPrefs().edit().putBoolean("token_clear", toClear).apply();
    }

    /**
     * Looked up on each call, so SdkCore's app context must be available before any getter or
     * setter is used.
     */
    public SharedPreferences getPrefs() {
        Context ctx = SdkCore.getAppContext();
        return ctx.getSharedPreferences("push-config", Context.MODE_PRIVATE);
    }

    public void setOfflinePullPushId(String pushId) {
        getPrefs().edit().putString("offline-pull-push-id", pushId).apply();
    }

    public void setPushErrLog(boolean needLog) {
        getPrefs().edit().putBoolean("push_err_log", needLog).apply();
    }

    public String getPullPushId() {
        return getPrefs().getString("pull-push-id", null);
    }

    public void setGcmToken(String token) {
        getPrefs().edit().putString("gcm_token", token).apply();
    }

    public String getOfflinePullPushId() {
        return getPrefs().getString("offline-pull-push-id", null);
    }

    public void setXiaomiToken(String token) {
        getPrefs().edit().putString("xiaomi_token", token).apply();
    }

    /**
     * Stays false until markNeedPull is called; this class has no method that sets it back to
     * false.
     */
    public boolean needPull() {
        return getPrefs().getBoolean("need_pull", false);
    }

    public void markNeedPull() {
        getPrefs().edit().putBoolean("need_pull", true).apply();
    }

    public void setUpdateTime() {
        getPrefs().edit().putLong("update-time", System.currentTimeMillis()).apply();
    }

    /**
     * Returns 0 when no check was ever stored, so the first check runs at once.
     */
    public long getUpdateTime() {
        return getPrefs().getLong("update-time", 0L);
    }

    /**
     * Both token getters return an empty string, not null, when no token was stored.
     */
    public String getGcmToken() {
        return getPrefs().getString("gcm_token", "");
    }

    public String getXiaomiToken() {
        return getPrefs().getString("xiaomi_token", "");
    }

    public void setGcmTokenUploadTime() {
        getPrefs().edit().putLong("gcm_token_upload_time", System.currentTimeMillis()).apply();
    }

    public long getGcmTokenUploadTime() {
        return getPrefs().getLong("gcm_token_upload_time", 0);
    }

    public void setMiTokenUploadTime() {
        getPrefs().edit().putLong("mi_token_upload_time", System.currentTimeMillis()).apply();
    }

    public long getMiTokenUploadTime() {
        return getPrefs().getLong("mi_token_upload_time", 0);
    }

    /**
     * Returns 168 when no expiry time was ever stored.
     */
    public long getTokenExpiredTime() {
        return getPrefs().getLong("token_expired_time", 168);
    }

    /**
     * Static caches shared by all callers; 0 makes the getters below read the preferences again.
     */
    private static int cachedPullInterval;
    private static long cachedPullTime;

    /**
     * Reads the stored value once, defaulting to 30; if 0 was stored, the cache stays 0 and every
     * call reads the preferences again.
     */
    public long getPullInterval() {
        if (cachedPullInterval == 0) {
            cachedPullInterval = getPrefs().getInt("pull_interval", 30);
        }
        return cachedPullInterval;
    }

    /**
     * Until a pull time is stored this returns 0, which shouldPull in the scheduler treats as
     * "pull now".
     */
    public long getPullTime() {
        if (cachedPullTime == 0) {
            cachedPullTime = getPrefs().getLong("pull_time", 0);
        }
        return cachedPullTime;
    }

    /**
     * Defaults to true when never set.
     */
    public boolean isTokenClear() {
        return getPrefs().getBoolean("token_clear", true);
    }

    public boolean isPushErrLog() {
        return getPrefs().getBoolean("push_err_log", false);
    }



}
