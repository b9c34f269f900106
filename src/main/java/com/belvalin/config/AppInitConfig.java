/*
 * Reads three on/off feature flags, firebase, imageloader and appsflyer, from the remote JSON kept
 * by JsonConfig. Each flag is false when the key is missing or no JSON was parsed.
 */
package com.belvalin.config;

public class AppInitConfig extends JsonConfig {

    private static volatile AppInitConfig instance;

    private AppInitConfig() {
        super("AppInitConfig");
    }

    public static AppInitConfig getInstance() {
        // This is a double-checked lock. The volatile field lets the unlocked first check see a
        // fully built instance.
        if (instance == null) {
            synchronized (AppInitConfig.class) {
                if (instance == null) {
                    instance = new AppInitConfig();
                }
            }
        }
        return instance;
    }

    public boolean isFirebaseEnabled() {
        return json != null ? json.optBoolean("firebase", false) : false;
    }

    public boolean isImageLoaderEnabled() {
        return json != null ? json.optBoolean("imageloader", false) : false;
    }

    public boolean isAppsflyerEnabled() {
        return json != null ? json.optBoolean("appsflyer", false) : false;
    }
}
