/*
 * Holds the device identity in the "config" preferences that AppSettings also uses: a unique
 * device id, an advertising id, the device user's id and token, anonymous profile values and a
 * group. Several values are cached in static fields; getters fill them from preferences when
 * empty, and setters update them alongside the file. The device id is generated through
 * DeviceIdProvider only once a language has been chosen, so before that ensureDeviceId leaves the
 * id empty.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.SdkCore;
import com.belvalin.facebook.User;
import com.belvalin.language.LanguageManager;
import com.belvalin.utils.DeviceIdProvider;

public final class DeviceUserStore {

    /**
     * "" means not loaded; getDeviceUniqueId reloads the id from preferences while it stays empty.
     */
    private static String deviceUniqueId = "";

    static String advertisingId;

    private static User user;

    private static String anonymousUserImg;

    private static DeviceUserStore instance = new DeviceUserStore();

    private static final DeviceIdProvider deviceIdHelper = new DeviceIdProvider();

    private DeviceUserStore() {
    }

    public static DeviceUserStore getInstance() {
        return instance;
    }

    public void saveUser(User user) {
        this.user = user;
        // user is dereferenced, so a null argument throws. The id and token are written in one
        // edit.
        this.getPrefs().edit().putString("device_uid", user.id).putString("device_user_token", user.token).apply();
    }

    public void setDeviceUniqueId(final String deviceUniqueId) {
        // An empty id is ignored, so this method never blanks an existing stored id.
        if (!TextUtils.isEmpty(deviceUniqueId)) {
            this.deviceUniqueId = deviceUniqueId;
            this.getPrefs().edit().putString("device_unique_id", deviceUniqueId).apply();
        }
    }

    public void setRegistered(boolean registered) {
        // commit writes synchronously, unlike the apply calls elsewhere, so the flag is saved by
        // the time this returns.
        getPrefs().edit().putBoolean("registed", registered).commit();
    }

    public void ensureDeviceId() {
        // getDeviceUniqueId first loads any stored id into the cache, so an id is generated only
        // when neither memory nor preferences hold one.
        if (TextUtils.isEmpty(DeviceUserStore.getInstance().getDeviceUniqueId())) {
            DeviceUserStore.getInstance().generateDeviceId();
        }
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
        this.getPrefs().edit().putString("advertising_id", advertisingId).apply();
    }

    public String getDeviceIdForUpload() {
        // The result of ensureDid is cached in the field but not written to preferences.
        deviceUniqueId = getDeviceUniqueId();
        if (LanguageManager.getInstance().hasLanguage(SdkCore.getAppContext())) {
            deviceUniqueId = DeviceIdProvider.ensureDid(deviceUniqueId);
        }
        return deviceUniqueId;
    }

    public void setFetchCateTime(String fetchCateTime) {
        this.getPrefs().edit().putString("fetch_cate_time", fetchCateTime).apply();
    }

    public String getDeviceUniqueId() {
        if (TextUtils.isEmpty(deviceUniqueId)) {
            deviceUniqueId = getPrefs().getString("device_unique_id", "");
        }
        return this.deviceUniqueId;
    }

    public void setAnonymousName(String name) {
        this.getPrefs().edit().putString("anonymous_name", name).apply();
    }

    public void generateDeviceId() {
        if (TextUtils.isEmpty(deviceUniqueId)) {
            if (LanguageManager.getInstance().hasLanguage(SdkCore.getAppContext())) {
                // The generated id is also saved to preferences through setDeviceUniqueId, which
                // skips it if it is empty.
                deviceUniqueId = deviceIdHelper.getDid(SdkCore.getAppContext());
                setDeviceUniqueId(deviceUniqueId);
            }
        }
    }

    public void setAnonymousUserImg(String url) {
        getPrefs().edit().putString("anonymous_user_img", url).apply();
        anonymousUserImg = url;
    }

    public SharedPreferences getPrefs() {
        return SdkCore.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public void setGroup(String group) {
        this.getPrefs().edit().putString("group", group).apply();
        Log.e("", "### user group : " + group);
    }

    public boolean isRegistered() {
        return getPrefs().getBoolean("registed", false);
    }

    public User getUser() {
        if (user == null) {
            user = new User();
        }
        // An id of "" marks the cached user as unloaded, so each call refreshes the id and token
        // from preferences until an id is present.
        if (TextUtils.isEmpty(user.id)) {
            user.id = getPrefs().getString("device_uid", "");
            user.token = getPrefs().getString("device_user_token", "");
        }
        return user;
    }

    public String getAdvertisingId() {
        if (TextUtils.isEmpty(advertisingId)) {
            this.advertisingId = getPrefs().getString("advertising_id", "");
        }
        return this.advertisingId;
    }

    public String getFetchCateTime() {
        return getPrefs().getString("fetch_cate_time", "");
    }

    public String getAnonymousName() {
        return getPrefs().getString("anonymous_name", "");
    }

    public String getAnonymousUserImg() {
        if (TextUtils.isEmpty(anonymousUserImg)) {
            anonymousUserImg = getPrefs().getString("anonymous_user_img", "");
        }
        return anonymousUserImg;
    }

    public String getGroup() {
        return getPrefs().getString("group", "");
    }
}
