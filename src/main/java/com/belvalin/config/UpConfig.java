/*
 * Reads the boolean switches "app", "em" and "pn" from the JSON config "up_config". Each is false
 * until that config is loaded and sets it to true.
 */
package com.belvalin.config;

public class UpConfig extends JsonConfig {
    private static final UpConfig instance = new UpConfig();

    public UpConfig() {
        super("up_config");
    }

    public static UpConfig getInstance() {
        return instance;
    }

    private boolean isEnabled(String key) {
        return json != null && json.optBoolean(key, false);
    }

    public boolean isAppEnabled() {
        return isEnabled("app");
    }

    public boolean isEmEnabled() {
        return isEnabled("em");
    }

    public boolean isPnEnabled() {
        return isEnabled("pn");
    }
}
