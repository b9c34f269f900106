/*
 * Keeps the last longitude and latitude as strings in static fields backed by the "loc.config"
 * preferences file. The getters read the file only while their field is empty, and saveLocation
 * updates both fields and the file together.
 */
package com.belvalin.utils;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

public final class LocationCache {

    private static String longitude = "";

    private static String latitude = "";

    public static String getLongitude(Context ctx) {
        // Once a non-empty value is held, the file is not read again; an empty stored value makes
        // every call read it again.
        if (!TextUtils.isEmpty(longitude)) {
            return longitude;
        }
        if (ctx != null) {
            longitude = ctx.getSharedPreferences("loc.config", Context.MODE_PRIVATE).getString("long", "");
        }
        return longitude;
    }

    public static void saveLocation(Context ctx, Location location) {
        if (ctx == null || location == null) {
            return;
        } else {
            longitude = String.valueOf(location.getLongitude());
            latitude = String.valueOf(location.getLatitude());
            ctx.getSharedPreferences("loc.config", Context.MODE_PRIVATE).edit().putString("long", longitude).putString("lat", latitude).apply();
            return;
        }
    }

    public static String getLatitude(Context ctx) {
        if (!TextUtils.isEmpty(latitude)) {
            return latitude;
        }
        if (ctx != null) {
            latitude = ctx.getSharedPreferences("loc.config", Context.MODE_PRIVATE).getString("lat", "");
        }
        return latitude;
    }
}
