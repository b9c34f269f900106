/*
 * Reads the home badge refresh interval in minutes from the "home.badge.config" JSON config and
 * stores the last refresh time. The badge counts as enabled only when the interval is positive.
 * getRemainingMillis subtracts the time since the last refresh from the interval. For example, a
 * 30-minute interval refreshed 10 minutes ago leaves 1,200,000 ms.
 */
package com.belvalin.mvp.ui.main.helper;

import com.belvalin.config.JsonConfig;

public class HomeBadgeConfig extends JsonConfig {

    private static final HomeBadgeConfig instance;
    static {
        instance = new HomeBadgeConfig();
    }
    private HomeBadgeConfig() {
        super("home.badge.config");
    }

    public static HomeBadgeConfig getInstance() {
        return instance;
    }

    private int getIntervalMinutes() {
        if (json != null) {
            return json.optInt("interval");
        }
        return -1;
    }

    private long getLastRefreshTime() {
        return getLong("home_last_refresh", 0);
    }

    public boolean isBadgeEnabled() {
        return getIntervalMinutes() > 0;
    }

    /**
     * When the badge is disabled, the refresh time is not recorded.
     */
    public void markRefreshed() {
        if (isBadgeEnabled()) {
            saveLong("home_last_refresh", System.currentTimeMillis());
        }
    }

    /**
     * Before any refresh is stored, the last time is 0, so the result is far below zero.
     */
    public long getRemainingMillis() {
        return getIntervalMinutes() * 60L * 1000L -
                (System.currentTimeMillis() - getLastRefreshTime());
    }
}
