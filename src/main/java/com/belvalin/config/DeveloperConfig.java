/*
 * Keeps developer overrides, a url, a prom_url and debug tags, as plain preference keys in the
 * "DeveloperConfig" file rather than in the remote JSON. Each reads back as "" when unset.
 */
package com.belvalin.config;

import com.belvalin.net.volley.VolleyRequestHelper;

public class DeveloperConfig extends JsonConfig {

    private static final DeveloperConfig instance = new DeveloperConfig();

    private DeveloperConfig() {
        super("DeveloperConfig");
    }

    public static DeveloperConfig getInstance() {
        return instance;
    }

    public String getUrl() {
        return getString("url", "");
    }

    public String getPromUrl() {
        return getString("prom_url", "");
    }

    public void setUrl(String value) {
        saveString("url", value);
    }

    public String getDebugTags() {
        return getString("debug_tags", "");
    }

    public void setPromUrl(String value) {
        saveString("prom_url", value);
    }

    public void setDebugTags(String value) {
        saveString("debug_tags", value);
        // The header is pushed only here, at the moment the tags change.
        VolleyRequestHelper.getInstance().putHeader("debug_tags", value);
    }
}
