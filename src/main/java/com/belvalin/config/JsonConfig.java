/*
 * Base for preference-backed configs. Each subclass names its own SharedPreferences file, keeps
 * the last remote JSON text under RAW_STRING, and parses that text into the json field. Subclasses
 * read options either from json through opt calls, or from single preference keys through the
 * typed getters and setters. Those getters and setters ignore an empty key: writes are skipped and
 * reads return the default.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.SdkCore;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonConfig {

    /**
     * Stays null when the stored text is not valid JSON, so subclasses check it before reading.
     */
    protected JSONObject json;

    protected final String prefsName;

    public JsonConfig(String prefsName) {
        this.prefsName = prefsName;
        // prefsName must be set first, because getString opens the preferences by that name. For
        // the same reason, subclass instances need the app context when they are constructed.
        try {
            String rawString = getString("RAW_STRING", "{}");
            if (!TextUtils.isEmpty(rawString)) {
                json = new JSONObject(rawString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveRemoteConfig(String rawString) {
        // Empty input is treated as an empty object, so json becomes {} and later reads fall back
        // to their defaults.
        if (TextUtils.isEmpty(rawString)) {
            rawString = "{}";
        }
        if (!TextUtils.isEmpty(rawString) && rawString.contains("res")) {
            Log.e("", "### ===> 拿到 remote config : " + rawString);
        }
        try {
            // If parsing throws, json and the stored text both stay as they were, because the text
            // is saved only after it parses.
            json = new JSONObject(rawString);
            saveString("RAW_STRING", rawString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveInt(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            getPrefs().edit().putInt(key, value).apply();
        }
    }

    public void saveLong(String key, long value) {
        if (!TextUtils.isEmpty(key)) {
            getPrefs().edit().putLong(key, value).apply();
        }
    }

    public void saveString(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            getPrefs().edit().putString(key, value).apply();
        }
    }

    public void saveBoolean(String key, boolean value) {
        if (!TextUtils.isEmpty(key)) {
            getPrefs().edit().putBoolean(key, value).apply();
        }
    }

    public int getInt(String key, int defValue) {
        if (!TextUtils.isEmpty(key)) {
            return getPrefs().getInt(key, defValue);
        }
        return defValue;
    }

    public long getLong(String key, long defValue) {
        if (!TextUtils.isEmpty(key)) {
            return getPrefs().getLong(key, defValue);
        }
        return defValue;
    }

    public String getString(String key, String defValue) {
        if (!TextUtils.isEmpty(key)) {
            return getPrefs().getString(key, defValue);
        }
        return defValue;
    }

    public JSONObject getJsonObject(String key) {
        if (json != null) {
            return json.optJSONObject(key);
        }
        return null;
    }

    public boolean getBoolean(String key, boolean defValue) {
        if (!TextUtils.isEmpty(key)) {
            return getPrefs().getBoolean(key, defValue);
        }
        return defValue;
    }

    public int optInt(String key, int defVal) {
        return json != null ? json.optInt(key, defVal) : defVal;
    }

    protected SharedPreferences getPrefs() {
        return SdkCore.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

}
