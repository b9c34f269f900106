/*
 * Holds the ad placement configuration as a JSON array saved in private shared preferences under
 * "ads_config", and turns it into a list of AdPlacement entries that callers look up by SDK and
 * position. saveConfig parses new JSON, rebuilds the list and stores the raw string. findPlacement
 * first runs ensureLoaded, which parses the stored string only while no array is held in memory.
 * Each rebuild from a non-empty array posts a CounterBox(1) event on the default EventBus.
 */
package com.belvalin.ad.config2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvalin.analytics.model.CounterBox;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.ListUtils;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfigManager {

    private static final AdConfigManager INSTANCE = new AdConfigManager();

    private JSONArray adsConfig;
    private final List<AdPlacement> placements = new LinkedList<AdPlacement>();

    public static AdConfigManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return BelvaLinApp.getInstance().getSharedPreferences("nd_ads_config", Context.MODE_PRIVATE);
    }


    /**
     * Parses the stored string lazily on first use. Once adsConfig is set it is not read again
     * from preferences, so later changes reach memory only through saveConfig. If parsing throws,
     * adsConfig stays null and the next call tries again.
     */
    private void ensureLoaded() {
        final String strConfig = loadConfigJson();
        if (adsConfig != null || TextUtils.isEmpty(strConfig))
            return;
        try {
            adsConfig = new JSONArray(loadConfigJson());
            parsePlacements();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        return;
    }

    /**
     * A null or empty array leaves the previous list as it is; otherwise the list is cleared and
     * rebuilt. Entries that are not objects are skipped. Missing keys become "" for the strings
     * and 0 for style, which overrides AdPlacement's default of 1.
     */
    private void parsePlacements() {
        if (adsConfig == null || adsConfig.length() <= 0)
            return;
        placements.clear();
        for (int i = 0; i < adsConfig.length(); i++) {
            final JSONObject obj = adsConfig.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            AdPlacement config = new AdPlacement();
            config.sdk = obj.optString("sdk");
            config.position = obj.optString("pos");
            config.style = obj.optInt("style");
            config.unitId = obj.optString("unit_id");
            placements.add(config);
        }
        EventBus.getDefault().post(new CounterBox(1));
    }


    /**
     * Returns the first entry that matches both values without regard to case, or null when none
     * matches, in which case the pools use their built-in placements.
     */
    public AdPlacement findPlacement(String sdk, String position) {
        ensureLoaded();
        if (ListUtils.isEmpty(placements))
            return null;
        try {
            for (AdPlacement placement : placements) {
                if (placement != null && placement.matches(sdk, position)) {
                    return placement;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Parsing comes before the write, so invalid JSON throws before anything is stored and leaves
     * both memory and preferences unchanged. A valid "[]" is held and stored but keeps the old
     * placements in the list, because parsePlacements returns early on an empty array.
     */
    public void saveConfig(String strJson) {
        if (TextUtils.isEmpty(strJson)) {
            return;
        }
        try {
            adsConfig = new JSONArray(strJson);
            parsePlacements();
            prefs().edit().putString("ads_config", strJson).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns "" when nothing has been saved, which ensureLoaded treats as "no config".
     */
    public String loadConfigJson() {
        return prefs().getString("ads_config", "");
    }

}
