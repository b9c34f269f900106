/*
 * Holds UI style switches pushed from remote config. saveRemoteConfig copies list_new, cate_new
 * and the category icon version into separate preference keys, and broadcasts a new menu icon on
 * the EventBus. Getters cache their first read in Boolean fields until reset() clears them, so
 * reset() must be called after saving for new values to show.
 */
package com.belvalin.config;

import android.text.TextUtils;
import android.util.Log;

import com.belvalin.event.EventName;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class AppStyleConfig extends JsonConfig {

    private Boolean cateNew;

    private Boolean listNew;

    private Boolean cateIconChanged;

    private static AppStyleConfig instance = new AppStyleConfig();

    public AppStyleConfig() {
        super("app-style-config");
    }

    public static AppStyleConfig getInstance() {
        return instance;
    }

    @Override
    public void saveRemoteConfig(String rawString) {
        Log.e("APP_STYLE", "saveRemoteConfig: " + rawString);
        try {
            JSONObject json = new JSONObject(rawString);
            saveBoolean("list_new", json.optBoolean("list_new", true));
            saveBoolean("cate_new", json.optBoolean("cate_new", false));
            saveInt("cate_icon_v_new", json.optInt("cate_icon_v", 0));

            String menuIcon = json.optString("menu_icon", "");
            if (!TextUtils.isEmpty(menuIcon)) {
                saveString("menu_icon", menuIcon);
                // The event is posted only when a non-empty icon arrives. Input that fails to
                // parse throws before any key is written, so all keys stay unchanged.
                EventBus.getDefault().post(new EventName(menuIcon));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isCateNew() {
        if (cateNew == null) { // lazy read
            cateNew = getBoolean("cate_new", false);
        }
        return cateNew;
    }

    public boolean isListNew() {
        if (listNew == null) { // lazy read
            listNew = getBoolean("list_new", true);
        }
        return listNew;
    }

    public boolean isCateIconChanged() {
        // The first check copies the new version into cate_icon_v_old, so each change is reported
        // once. Example: old 0 and new 3 give true and store 3; after reset() the next check gives
        // false.
        if (cateIconChanged == null) { // lazy read
            int oldV = getInt("cate_icon_v_old", 0);
            int newV = getInt("cate_icon_v_new", 0);
            if (newV != oldV) {
                saveInt("cate_icon_v_old", newV);
                cateIconChanged = true;
            } else {
                cateIconChanged = false;
            }
        }
        return cateIconChanged;
    }

    public String getMenuIcon() {
        return getString("menu_icon", "");
    }

    public void reset() {
        listNew = null;
        cateNew = null;
        cateIconChanged = null;
    }
}
