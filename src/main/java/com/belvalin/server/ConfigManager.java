/*
 * Holds one process-wide AppConfig behind a static instance; getConfig lazily falls back to a
 * DefaultAppConfig when none was set, and setConfig replaces it, including with null.
 */
package com.belvalin.server;

public final class ConfigManager {
    public static String EMPTY_VALUE = "";
    private static ConfigManager instance;
    static {
        instance = new ConfigManager();
    }

    private AppConfig config = null;

    ConfigManager() {}

    public static ConfigManager getInstance() {
        return instance;
    }

    private void ensureConfig() {
        if (this.config != null) {
            return;
        }
        this.config = new DefaultAppConfig();
    }

    public void setConfig(final AppConfig config) {
        this.config = config;
    }

    public AppConfig getConfig() {
        this.ensureConfig();
        return this.config;
    }
}
