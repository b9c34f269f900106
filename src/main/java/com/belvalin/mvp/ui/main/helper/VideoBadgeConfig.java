/*
 * Decides whether to show the video tab badge using the "video.badge.config" JSON. The badge needs
 * "enable" to be true and a non-negative hour interval, and the whole hours since the last stored
 * click must exceed that interval. markClicked records the click time only while the badge is
 * enabled.
 */
package com.belvalin.mvp.ui.main.helper;

import com.belvalin.config.JsonConfig;

public class VideoBadgeConfig extends JsonConfig {

    private static final VideoBadgeConfig instance;
    static {
        instance = new VideoBadgeConfig();
    }
    private VideoBadgeConfig() {
        super("video.badge.config");
    }

    public static VideoBadgeConfig getInstance() {
        return instance;
    }

    private boolean isEnabled() {
        return json != null && json.optBoolean("enable");
    }

    private int getIntervalHours() {
        if (json != null) {
            return json.optInt("interval");
        }
        return -1;
    }

    private long getLastClickTime() {
        return getLong("video_badge_last_click", 0);
    }

    public void markClicked() {
        if (isEnabled()) {
            saveLong("video_badge_last_click", System.currentTimeMillis());
        }
    }

    public boolean shouldShowBadge() {
        if (!isEnabled()) {
            return false;
        }

        int interval = getIntervalHours();
        if (interval < 0) {
            return false;
        }

        long lastTime = getLastClickTime();
        long diff = System.currentTimeMillis() - lastTime;
        // A stored time in the future, as after a clock change, hides the badge.
        if (diff <= 0) {
            return false;
        }

        // Whole hours are truncated, so with an interval of 24, a gap of 24h59m gives 24 and no
        // badge, while 25 hours shows it. With no stored click the gap runs from 0, so the badge
        // shows at once.
        long hours = diff /3600000L;
        return hours > interval;
    }
}
