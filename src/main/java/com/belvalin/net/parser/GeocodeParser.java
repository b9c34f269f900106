/*
 * Extracts the coordinates of the first geocoding result and returns them as "lat-lng". For lat
 * 1.5 and lng -2.25 that gives "1.5--2.25". It returns null for a null response, a status other
 * than "ok", no results, or a missing coordinate.
 */
package com.belvalin.net.parser;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeocodeParser implements Converter<String, JSONObject> {

    @Override
    public String convert(JSONObject json) {
        if (json==null)
            return null;
        
        String status = json.optString("status");
        if (TextUtils.isEmpty(status))
            return null;
        // The status comparison ignores case, so "OK" also passes.
        if (!"ok".equalsIgnoreCase(status))
            return null;
        
        JSONArray results = json.optJSONArray("results");
        if (results==null || results.length()==0)
            return null;

        // Only the first result is used, and any others are ignored.
        JSONObject object = results.optJSONObject(0);
        JSONObject location = object.optJSONObject("geometry").optJSONObject("location");

        Object latObject = location.opt("lat");
        Object lngObject = location.opt("lng");

        // opt returns null for a missing key, so a result without lat or lng yields null.
        if (latObject == null || lngObject == null)
            return null;
        String lat = latObject.toString();
        String lng = lngObject.toString();
        return lat + "-" + lng;
    }
}
