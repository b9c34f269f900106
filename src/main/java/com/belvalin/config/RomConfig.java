/*
 * Stores the detected ROM name and a MIUI version string in "rom-config" preferences through one
 * eager singleton. Both getters return "" until their setter has run, and each call opens
 * preferences through SdkCore's app context.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.SdkCore;

public class RomConfig {
    private static RomConfig instance = new RomConfig();

    private RomConfig() {
    }

    public static RomConfig getInstance() {
        return instance;
    }

    public SharedPreferences getPrefs() {
        SharedPreferences prefs =
                SdkCore.getAppContext().getSharedPreferences(
                        "rom-config", Context.MODE_PRIVATE);
        return prefs;
    }

    public void setRomName(String romName) {
        getPrefs().edit().putString("rom_name", romName).apply();
    }

    public String getRomName() {
        return getPrefs().getString("rom_name", "");
    }

    public void setMiuiVersion(String version) {
        getPrefs().edit().putString("miui_version", version).apply();
    }

    public String getMiuiVersion() {
        return getPrefs().getString("miui_version", "");
    }
}
