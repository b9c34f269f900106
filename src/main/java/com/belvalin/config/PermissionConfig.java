/*
 * Records which permissions were granted, using the permission string itself as a boolean key in
 * the "permission-config" preferences. Any permission never granted reads false.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.SdkCore;

public class PermissionConfig {


    private static PermissionConfig instance = new PermissionConfig();

    private PermissionConfig() {
    }

    public static PermissionConfig getInstance() {
        return instance;
    }

    public void grantPermission(String permission) {
        getPrefs().edit().putBoolean(permission, true).apply();
    }

    public SharedPreferences getPrefs() {
        return SdkCore.getAppContext().getSharedPreferences("permission-config", Context.MODE_PRIVATE);
    }

    public boolean isPermissionGranted(String permission) {
        return getPrefs().getBoolean(permission, false);
    }

    public boolean isContactsPermitted() {
        // True only after grantPermission("p_contacts") has been called.
        return getPrefs().getBoolean("p_contacts", false);
    }
}
