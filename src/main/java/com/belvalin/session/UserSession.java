/*
 * Keeps the signed-in user in memory and in the private "user" SharedPreferences, lazily reloading
 * it on first read. When the stored id is empty, getUser falls back to DeviceUserStore's user, and
 * isLoggedIn counts a user as signed in only with an id and a source other than "device".
 */
package com.belvalin.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvalin.SdkCore;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.facebook.User;

public final class UserSession {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile UserSession instance;
    private User user = null;

    private UserSession() {
    }

    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null)
                    instance = new UserSession();
            }
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return SdkCore.getAppContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public void saveUser(User user) {
        this.user = user;
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("uid", user.id);
        // The locale field is stored under the fb_uid key and read back from that same key in
        // getUser.
        editor.putString("fb_uid", user.locale);
        editor.putString("username", user.name);
        editor.putString("image_url", user.portraitUrl);
        editor.putString("token", user.token);
        editor.putString("source", user.source);
        // apply writes asynchronously, but the in-memory user is already set, so reads in this
        // process see the new user at once.
        editor.apply();
    }

    public User getUser() {
        if (user == null) {
            user = new User();
            SharedPreferences preferences = getPreferences();
            user.id = preferences.getString("uid", "");
            user.locale = preferences.getString("fb_uid", "");
            user.name = preferences.getString("username", "");
            user.portraitUrl = preferences.getString("image_url", "");
            user.token = preferences.getString("token", "");
            user.source = preferences.getString("source", "");
        }
        // Checked on every call, so the cached user is replaced by DeviceUserStore's; if that user
        // also has an empty id, the fallback repeats on the next call.
        if (TextUtils.isEmpty(user.id)) {
            user = DeviceUserStore.getInstance().getUser();
        }
        return user;
    }

    public boolean isLoggedIn() {
        User user = getUser();
        // Example: id "42" with source "device" gives false, id "42" with source "fb" gives true,
        // and an empty source gives false.
        return !TextUtils.isEmpty(user.id) && !TextUtils.isEmpty(user.source) && !user.source.equals("device");
    }

    public String getLoginType() {
        return isLoggedIn() ? "fb" : "device";
    }

    public void clearUser() {
        // Clears memory and every key in the user preferences, so the next getUser rebuilds from
        // empty strings and falls back to DeviceUserStore.
        user = null;
        getPreferences().edit().clear().apply();
    }
}
