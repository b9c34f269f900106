/*
 * Serves splash ad settings from the "splash_ad_config" JSON through one shared instance. Each
 * getter reads one key from the inherited json and falls back to a default when json is null or
 * the key is absent: style 1, wait 300 ms, show time 3 seconds, and empty strings for type, bg and
 * image.
 */
package com.belvalin.mvp.ui.splash.ads;

import com.belvalin.config.JsonConfig;

public class SplashAdConfig extends JsonConfig {

    private static final SplashAdConfig instance = new SplashAdConfig();

    public static SplashAdConfig getInstance() {
        return instance;
    }

    private SplashAdConfig() {
        super("splash_ad_config");
    }

    public int getStyle() {
        if (json != null) {
            return (int) json.optLong("style",1);
        }
        return 1;
    }

    public boolean isStyleOne() {
        // True only when json is loaded and style is 1; with no json it is false even though
        // getStyle returns 1.
        if (json != null && getStyle() == 1) {
            return true;
        }
        return false;
    }

    public int getWaitMs() {
        if (json != null) {
            return (int) json.optLong("wait_ms", 300);
        }
        return 300;
    }

    public int getShowTimeSec() {
        if (json != null) {
            return (int) json.optLong("show_time", 3);
        }
        return 3;
    }

    public String getType() {
        if (json != null) {
            return json.optString("type", "");
        }
        return "";
    }

    public String getBgUrl() {
        if (json != null) {
            return json.optString("bg","");
        }
        return "";
    }

    public String getImageUrl() {
        if (json != null) {
            return json.optString("image","");
        }
        return "";
    }
}
