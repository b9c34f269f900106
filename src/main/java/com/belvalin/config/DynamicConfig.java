/*
 * Holds remotely pushed app settings in the "dynamic-config" SharedPreferences file behind one
 * eagerly built instance. Setters write through to preferences with apply. Some getters (comment
 * tips, celebrate list, preload flag, preload expiry, quick-read delay, GIF autoplay) also keep an
 * in-memory copy, filled lazily from preferences while it still holds its unset value. Several
 * keys start with a language code and a dash, so their setters take the language explicitly while
 * the matching getters use the current app language from LanguageManager. The constructor reads
 * preferences during static initialization, so SdkCore's app context must be ready before this
 * class is first touched.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.SdkCore;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.language.LanguageManager;
import com.belvalin.host.HostConfig;
import com.belvalin.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * APP动态配置
 */
public class DynamicConfig {
    private static DynamicConfig instance = new DynamicConfig();
    /**
     * Cache for getCelebrate. An empty list counts as not loaded, so an empty stored set is read
     * from preferences again on every call.
     */
    private List<String> celebrateList = new ArrayList<>();

    /**
     * Shared across all callers. shouldPreload consults preferences only while this is false, so
     * once true it stays true in memory until setPreload(false) is called.
     */
    public static boolean preloadEnabled;
    /**
     * Zero counts as not loaded, and getQuickReadDelayTime then reads the stored value.
     */
    private static long quickReadDelayTime; // QuickRead 延迟时间(ms)

    private String commentTips = "";
    private static String cachedString = "";
    private static String adImageUrl = "";

    /**
     * -1 counts as not loaded. setPreloadExpiredTime accepts only positive seconds, so once loaded
     * the cache never returns to the unset state.
     */
    private int preloadExpiredTime = -1;
    private boolean autoPlayGif = false;

    /**
     * Runs from the static instance initializer, so it reads preferences as soon as the class is
     * initialized.
     */
    private DynamicConfig() {
        autoPlayGif = getPrefs().getBoolean("auto_play_gif", false);
    }

    public static DynamicConfig getInstance() {
        return instance;
    }

    /**
     * Default for the hidden-offline flag: true for any language other than English or Hindi,
     * compared case-insensitively.
     */
    private static boolean isNotEnOrHi(String lang) {
        return !lang.equalsIgnoreCase("en") && !lang.equalsIgnoreCase("hi");
    }

    private String getLanguage() {
        return LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance());
    }

    public void setOfflinePerCount(int count) {
        getPrefs().edit().putInt("offline_per_count", count).apply();
    }

    public void setMinCmChars(long cmChars) {
        getPrefs().edit().putLong("min_cm_chars", cmChars).apply();
    }

    public void setImageSize(String image) {
        getPrefs().edit().putString("image_size", image).apply();
    }

    /**
     * The key is the language plus "-whatsapp_icon", e.g. "en-whatsapp_icon". getWhatsappIcon
     * reads it back with the current app language, so a value set for another language is not
     * returned.
     */
    public void setWhatsappIcon(String lang, String icon) {
        getPrefs().edit().putString(lang + "-whatsapp_icon", icon).apply();
    }

    public void setHiddenOffline(String lang, boolean hiddenOffline) {
        getPrefs().edit().putBoolean(lang + "-hidden_offline", hiddenOffline).apply();
    }

    /**
     * Preferences get a HashSet copy, which drops order and duplicates. The cache keeps a
     * reference to the caller's own list, so later changes to that list show up in getCelebrate.
     */
    public void setCelebrate(List<String> celebrate) {
        Set<String> copy = new HashSet<>(celebrate);
        getPrefs().edit().putStringSet("celebrate", copy).apply();

        celebrateList = celebrate;
    }

    public void setShowAttitude(boolean showAttitue) {
        getPrefs().edit().putBoolean("show_attitude", showAttitue).apply();
    }


    public SharedPreferences getPrefs() {
        return SdkCore.getAppContext().getSharedPreferences(
                "dynamic-config", Context.MODE_PRIVATE);
    }

    /**
     * Values of zero or less are ignored, leaving both the cache and the stored value unchanged.
     */
    public void setPreloadExpiredTime(int second) {
        if (second > 0) {
            preloadExpiredTime = second;
            getPrefs().edit().putInt("preload_expired_time", second).apply();
        }
    }

    public void setImageUrl(String imgUrl) {
        getPrefs().edit().putString("image_url", imgUrl).apply();
    }

    public void setNewsIn24h(String lang, boolean newsIn24h) {
        getPrefs().edit().putBoolean(lang + "-news_in_24h", newsIn24h).apply();
    }

    public void setShowInterest(boolean showInterest) {
        getPrefs().edit().putBoolean("show_interest", showInterest).apply();
    }

    public String getImageUrl() {
        return getPrefs().getString("image_url", null);
    }

    /**
     * Converts minutes to milliseconds before caching and storing, e.g. 5 becomes 300000.
     */
    public void setQuickReadDelay(int minute) {
        final int delay = 1000 * 60;
        quickReadDelayTime = minute * delay;

        getPrefs().edit().putLong("quickread_delay_time", quickReadDelayTime).apply();
    }

    public void setCommentTips(String commentTips) {
        this.commentTips = commentTips;
        getPrefs().edit().putString("comment_tips", commentTips).apply();
    }

    /**
     * Prefers the in-memory value and falls back to the stored copy only when it is empty, e.g.
     * after a restart.
     */
    public String getCommentTips() {
        if (!TextUtils.isEmpty(commentTips)) {
            return commentTips;
        }
        return getPrefs().getString("comment_tips", "");
    }

    public void setWhatsappShareShowTips(String lang, boolean showTip) {
        getPrefs().edit().putBoolean(lang + "-whatsapp_share_show_tips", showTip).apply();
    }

    public void setPushFromQr(boolean pushFromQr) {
        Log.e("###config", "need_push: " + pushFromQr);
        getPrefs().edit().putBoolean("push_from_qr", pushFromQr).apply();
    }

    /**
     * Returns the cached list when it is non-empty. Otherwise it rebuilds the list from the stored
     * set, whose iteration order need not match the order that was saved.
     */
    public List<String> getCelebrate() {
        if (ListUtils.isNotEmpty(celebrateList)) {
            return celebrateList;
        }

        Set<String> s = getPrefs().getStringSet("celebrate", new HashSet<String>());
        celebrateList = new ArrayList<>(s);
        return celebrateList;
    }

    public void setAdImageUrl(String imgUrl) {
        getPrefs().edit().putString("ad_image_url", imgUrl).apply();

        adImageUrl = imgUrl;
    }

    public void setLockScreenNews(boolean lockScreenNews) {
        Log.e("###config", "lock_screen_news: " + lockScreenNews);
        getPrefs().edit().putBoolean("lock_screen_news", lockScreenNews).apply();
    }

    public boolean isShowInterest() {
        return getPrefs().getBoolean("show_interest", false);
    }

    public boolean isPushFromQr() {
        return getPrefs().getBoolean("push_from_qr", false);
    }

    public boolean isLockScreenNews() {
        return getPrefs().getBoolean("lock_screen_news", false);
    }

    /**
     * Reads the flag for the current language. When it was never set, the default is true except
     * for en and hi, e.g. "fr" gives true and "en" gives false.
     */
    public boolean isHiddenOffline() {
        String lang = getLanguage();

        return getPrefs().getBoolean(lang + "-hidden_offline", isNotEnOrHi(lang));
    }

    public boolean shouldPreload() {
        if (!preloadEnabled) {
            preloadEnabled = getPrefs().getBoolean("preload", false);
        }
        Log.e("", "### should preload news : " + preloadEnabled);

        return preloadEnabled;
    }

    /**
     * When nothing is stored, the default is 43200 seconds (12 hours).
     */
    public int getPreloadExpiredTime() {
        if (preloadExpiredTime < 0) {
            int halfDay = 60 * 60 * 12;
            preloadExpiredTime = getPrefs().getInt("preload_expired_time", halfDay);
        }
        return preloadExpiredTime;
    }

    /**
     * The default is 600000 ms (ten minutes). If 0 is stored, every call reads preferences again.
     */
    public long getQuickReadDelayTime() {
        if (quickReadDelayTime == 0) {
            quickReadDelayTime = getPrefs().getLong("quickread_delay_time", 10 * 1000 * 60);
        }
        return quickReadDelayTime;
    }

    /**
     * Only a cached true is returned directly. A false is read from preferences again on each
     * call.
     */
    public boolean isAutoPlayGif() {
        if (autoPlayGif) {
            return autoPlayGif;
        }

        autoPlayGif = getPrefs().getBoolean("auto_play_gif", false);
        return autoPlayGif;
    }

    public void setPreload(boolean preload) {
        preloadEnabled = preload;

        getPrefs().edit().putBoolean("preload", preload).apply();
    }

    public void setJsUrl(String url) {
        getPrefs().edit().putString("js_url", url).apply();
    }

    public String getJsUrl() {
        return getPrefs().getString("js_url", "");
    }

    public String getCssUrl() {
        return getPrefs().getString("css_url", "");
    }

    /**
     * The default comes from HostConfig.timeoutSeconds rather than a local constant.
     */
    public int getOfflinePerCount() {
        return getPrefs().getInt("offline_per_count", HostConfig.timeoutSeconds);
    }

    public void setCssUrl(String url) {
        getPrefs().edit().putString("css_url", url).apply();
    }

    public String getWhatsappIcon() {
        return getPrefs().getString(getLanguage() + "-whatsapp_icon", "");
    }

    public boolean isWhatsappShareShowTips() {
        return getPrefs().getBoolean(getLanguage() + "-whatsapp_share_show_tips", false);
    }

    public long getMinCmChars() {
        return getPrefs().getLong("min_cm_chars", 1L);
    }

    public void setAutoPlayGif(boolean play) {
        getPrefs().edit().putBoolean("auto_play_gif", play).apply();

        autoPlayGif = play;
    }

    public void setAdmobAppId(String appId) {
        getPrefs().edit().putString("admob_appid", appId).apply();
    }
}
