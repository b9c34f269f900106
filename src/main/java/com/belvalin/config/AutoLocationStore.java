/*
 * Stores the auto-location status and the chosen city name and key in the "auto_location_file"
 * preferences, keyed by the current app language. City values are further split by login state, so
 * a logged-in user and an anonymous user keep separate cities. The status is shared by both and is
 * also cached in memory.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvalin.SdkCore;
import com.belvalin.language.LanguageManager;
import com.belvalin.session.UserSession;

public class AutoLocationStore {

    private static final AutoLocationStore instance = new AutoLocationStore();


    /**
     * Empty means the status has not been loaded. The cache is not tied to a language, so once
     * filled it is still returned after a language change, until it is set or cleared.
     */
    private String autoLocationStatus = "";

    private AutoLocationStore() {
    }

    public static AutoLocationStore getInstance() {
        return instance;
    }

    public void setAutoLocationStatus(final String status) {
        final String lang = LanguageManager.getInstance().getLanguage(SdkCore.getAppContext());
        getPrefs().edit().putString(lang + "_auto_location_status", status).apply();
        autoLocationStatus = status;
    }

    public String getAutoLocationStatus() {
        if (!TextUtils.isEmpty(autoLocationStatus)) {
            return autoLocationStatus;
        }
        final String lang = LanguageManager.getInstance().getLanguage(SdkCore.getAppContext());
        autoLocationStatus = getPrefs().getString(lang + "_auto_location_status", "");
        return autoLocationStatus;
    }

    public void setCityName(final String cityName) {
        final String lang = LanguageManager.getInstance().getLanguage(SdkCore.getAppContext());
        // Example: with language "en" and a logged-in session, the key is "en_city_name_fb_user".
        final String userKey = UserSession.getInstance().isLoggedIn() ? "_fb_user" : "_anonymous_user";
        getPrefs().edit().putString(lang + "_city_name" + userKey, cityName).apply();
    }

    public String getCityName() {
        final String lang = LanguageManager.getInstance().getLanguage(SdkCore.getAppContext());
        final String userKey = UserSession.getInstance().isLoggedIn() ? "_fb_user" : "_anonymous_user";
        return getPrefs().getString(lang + "_city_name" + userKey, "");
    }

    public void setCityKey(final String cityKey) {
        final String lang = LanguageManager.getInstance().getLanguage(SdkCore.getAppContext());
        final String userKey = UserSession.getInstance().isLoggedIn() ? "_fb_user" : "_anonymous_user";
        getPrefs().edit().putString(lang + "_city_key" + userKey, cityKey).apply();
    }

    public String getCityKey() {
        final String lang = LanguageManager.getInstance().getLanguage(SdkCore.getAppContext());
        final String userKey = UserSession.getInstance().isLoggedIn() ? "_fb_user" : "_anonymous_user";
        return getPrefs().getString(lang + "_city_key" + userKey, "");
    }

    public void clearLocation() {
        // Only the memory cache of the status is emptied; the stored status stays and is reloaded
        // by the next getAutoLocationStatus. City values are blanked for the current language and
        // login state only.
        autoLocationStatus = "";
        setCityKey("");
        setCityName("");
    }

    public SharedPreferences getPrefs() {
        return SdkCore.getAppContext().getSharedPreferences("auto_location_file", Context.MODE_PRIVATE);
    }
}
