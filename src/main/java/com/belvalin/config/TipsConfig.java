/*
 * Tracks which one-time UX tips and guides have been shown, plus a mobile-network counter and a
 * favorite counter, in "tips.config" preferences. Most flags default to false, meaning not yet
 * shown; the offline new tag is the exception. Only the favorite count is also held in memory,
 * loaded from preferences on the first increment.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.app.BelvaLinApp;

/**
 * 各种UX的Tips
 */
public class TipsConfig {
    /**
     * UX tip flags. Unlike the other configs, this one reads "tips.config" through BelvaLinApp.
     */
    private static final TipsConfig instance = new TipsConfig();

    /**
     * -1 means not yet loaded. Once loaded, increments work from this copy rather than reading
     * preferences again.
     */
    private int favoriteTimes = -1;

    private TipsConfig() {
    }

    public static TipsConfig getInstance() {
        return instance;
    }

    public SharedPreferences getPrefs() {
        return BelvaLinApp.getInstance().getSharedPreferences(
                "tips.config", Context.MODE_PRIVATE);
    }

    public void setFavTip(boolean favTip) {
        getPrefs().edit().putBoolean("fav_tip", favTip).apply();
    }

    public boolean isFavTip() {
        return getPrefs().getBoolean("fav_tip", false);
    }

    public void setSwipeBackTip(boolean swipeBackTip) {
        getPrefs().edit().putBoolean("swipe_back_tip", swipeBackTip).apply();
    }

    public boolean isSwipeBackTip() {
        return getPrefs().getBoolean("swipe_back_tip", false);
    }

    public void setQuickViewTip(boolean quickViewTip) {
        getPrefs().edit().putBoolean("quick_view_tip", quickViewTip).apply();
    }

    public boolean isQuickViewTip() {
        return getPrefs().getBoolean("quick_view_tip", false);
    }

    public void setMobileNetCount(int mobileNetCount) {
        getPrefs().edit().putInt("mobile_net_count", mobileNetCount).apply();
    }

    public int getMobileNetCount() {
        return getPrefs().getInt("mobile_net_count", 0);
    }


    public void markTipsShowed() {
        getPrefs().edit().putBoolean("tips_showed", true).apply();
    }

    public boolean isTipsShowed() {
        return getPrefs().getBoolean("tips_showed", false);
    }

    /**
     * Offline 的 new 标记, 默认显示
     */
    public boolean isOfflineNewTag() {
        return getPrefs().getBoolean("offline_new_tag", true);
    }

    public void clearOfflineNewTag() {
        getPrefs().edit().putBoolean("offline_new_tag", false).apply();
    }

    /**
     * Example: with the cache unset and 4 stored, the call loads 4 and stores 5. The next call
     * stores 6 without reading preferences.
     */
    public void incrementFavoriteTimes() {
        if (favoriteTimes == -1) {
            favoriteTimes = getFavoriteTimes();
        }

        favoriteTimes++;
        getPrefs().edit().putInt("favorite_times", favoriteTimes).apply();
    }

    /**
     * Reads preferences directly, not the in-memory count. The two agree because every increment
     * writes through.
     */
    public int getFavoriteTimes() {
        return getPrefs().getInt("favorite_times", 0);
    }

    public void markGifLayoutPresent() {
        getPrefs().edit().putBoolean("gif_layout_present", true).apply();
    }

    public boolean isGifLayoutPresent() {
        return getPrefs().getBoolean("gif_layout_present", false);
    }

    public void markWhatsappTips() {
        getPrefs().edit().putBoolean("whatsapp_tips", true).apply();
    }

    public boolean isWhatsappTips() {
        return getPrefs().getBoolean("whatsapp_tips", false);
    }

    public void markWhatsappGuide() {
        getPrefs().edit().putBoolean("whatsapp_guide", true).apply();
    }

    public boolean isWhatsappGuide() {
        return getPrefs().getBoolean("whatsapp_guide", false);
    }
}
