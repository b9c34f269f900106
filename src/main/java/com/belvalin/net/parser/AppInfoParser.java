/*
 * Maps a JSON app-info object onto an AppInfo, or returns null when the object is null or has no
 * version key.
 */
package com.belvalin.net.parser;

import com.belvalin.beans.AppInfo;

import org.json.JSONObject;

public class AppInfoParser implements Converter<AppInfo, JSONObject> {

    @Override
    public AppInfo convert(JSONObject json) {
        if (json != null && json.has("version")) {
            String version = json.optString("version", "");
            AppInfo info = new AppInfo(version);
            // When desc is absent the description repeats the version string.
            info.description = json.optString("desc", version);
            info.url = json.optString("url", "");
            // Missing numeric and boolean fields fall back to 0 and false.
            info.versionCode = json.optInt("vcode", 0);
            info.apkSize = json.optInt("apk_size", 0);
            info.direct = json.optBoolean("direct", false);
            info.packageName = json.optString("package");
            return info;
        }
        return null;
    }
}
