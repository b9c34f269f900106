/*
 * Maps a weather JSON object to a WeatherInfo for today and, when present, tomorrow. Each weather
 * code also gets a normalized copy from normalizeCode. A null input or a status other than "ok"
 * gives null.
 */
package com.belvalin.net.parser;

import android.text.TextUtils;

import com.belvalin.beans.WeatherInfo;

import org.json.JSONObject;

public class WeatherParser implements Converter<WeatherInfo, JSONObject> {

    // Drops a leading "d" or "n" from the code; a numeric zero becomes "000".
    private String normalizeCode(String code) {
        if (!TextUtils.isEmpty(code) && (code.startsWith("d")||code.startsWith("n"))) {
            // "d04" becomes "04". "n00" parses to 0 and becomes "000". A code without the prefix,
            // such as "32", is returned unchanged.
            code = code.substring(1, code.length());
            // Integer.parseInt throws NumberFormatException when the rest is not digits, and
            // nothing here catches it.
            if (Integer.parseInt(code) == 0) code = "000";
        }
        return code;
    }

    @Override
    public WeatherInfo convert(JSONObject weatherObject) {
        if (weatherObject == null)
            return null;

        String status = weatherObject.optString("status");
        if (TextUtils.isEmpty(status))
            return null;
        // The status comparison ignores case, and an empty status is rejected before it.
        if (!"ok".equalsIgnoreCase(status))
            return null;

        WeatherInfo weather = new WeatherInfo();
        // Missing numeric fields become 0 and missing strings become "".
        weather.locationId = weatherObject.optLong("lid");
        weather.weatherPage = weatherObject.optString("weather_page");
        weather.code = weatherObject.optString("code");
        weather.normalizedCode = normalizeCode(weather.code);
        weather.weatherName = weatherObject.optString("wn");
        weather.station = weatherObject.optString("station");
        weather.localTime = weatherObject.optString("localtime");
        weather.temperature = weatherObject.optInt("temp");
        weather.feelsLike = weatherObject.optInt("feel");
        weather.uvIndex = weatherObject.optInt("uv");
        weather.updateTime = weatherObject.optLong("update");
        weather.high = weatherObject.optInt("high");
        weather.windSpeed = weatherObject.optInt("ws");
        weather.low = weatherObject.optInt("low");
        weather.humidity = weatherObject.optInt("rh");

        JSONObject tomorrowObject = weatherObject.optJSONObject("tomorrow");
        if (tomorrowObject != null) {
            // Tomorrow's entry carries only high, low and the two codes, and its other fields keep
            // their defaults.
            WeatherInfo tomorrow = new WeatherInfo();
            tomorrow.high = tomorrowObject.optInt("high");
            tomorrow.low = tomorrowObject.optInt("low");
            tomorrow.code = tomorrowObject.optString("code");
            tomorrow.normalizedCode = normalizeCode(tomorrow.code);
            weather.tomorrow = tomorrow;
        }

        return weather;
    }
}
