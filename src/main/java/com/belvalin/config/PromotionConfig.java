/*
 * Static helpers over the "prom_config" SharedPreferences file for promotion data: login cash,
 * inviter name and avatar, check-in URL, promotion code, a timer-promotion JSON, a times counter
 * and one-time flags. saveFromJson is the bulk entry point for a server response. The promotion
 * code, timer promotion and anonymous-user flag also keep static in-memory copies. As written,
 * isPromSwitchOn, isPromAvailable and isPromLocked return false, so callers see promotion as off
 * whatever is stored.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvalin.SdkCore;
import com.belvalin.analytics.model.BundleCommand;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public final class PromotionConfig {
    private static String promotionCode = "";
    /**
     * Parsed form of the stored timer promotion. It stays null when the text was empty or not
     * valid JSON.
     */
    private static JSONObject timerPromObject;

    /**
     * Package-visible cache. Only a cached true is returned directly; a false is read from
     * preferences again.
     */
    static boolean cachedAnonymousUser;

    public static void setLoginCash(int cash) {
        getPromPrefs().edit().putInt("login_cash", cash).apply();
    }

    public static void setTimerPromCoinTime(long coin) {
        getPromPrefs().edit().putLong("timer_prom_coin_time", coin).apply();
    }

    /**
     * Empty URLs are ignored, so the previous value is kept.
     */
    public static void setPromCheckinUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            getPromPrefs().edit().putString("prom_checkinurl", url).apply();
        }
    }

    /**
     * Accepts either the promotion object itself or a wrapper holding it under "promotion". For
     * example, {"promotion":{"join_cash":80}} stores 80, and a missing join_cash stores 50. The
     * avatar thumbnail is written only when an avatar object exists, so an earlier image survives
     * a response without one.
     */
    public static void saveFromJson(JSONObject json) {
        if (json == null) {
            return;
        }

        if (json.has("promotion")) {
            json = json.optJSONObject("promotion");
        }

        if (json != null) {
            setLoginCash(json.optInt("join_cash", 50));
            setPromParentName(json.optString("p_name"));

            JSONObject imgObject = json.optJSONObject("avatar");
            if (imgObject != null) {
                setPromParentImg(imgObject.optString("thumbnail", ""));
            }
        }
    }

    /**
     * Because isPromSwitchOn returns false, an event is posted exactly when on is true, even if
     * true was already stored.
     */
    public static void setPromSwitch(boolean on) {
        boolean origin = isPromSwitchOn();
        getPromPrefs().edit().putBoolean("prom_switch", on).apply();
        if (origin != on) {
            EventBus.getDefault().post(BundleCommand.withFlag(on));
        }
    }

    public static boolean isPromSwitchOn() {
        return false;
    }

    /**
     * A non-empty override from DeveloperConfig wins over the stored URL, which in turn falls back
     * to a built-in default.
     */
    public static String getPromCheckinUrl() {
        String url = DeveloperConfig.getInstance().getPromUrl();
        if (!TextUtils.isEmpty(url)) {
            return url;
        }

        return getPromPrefs().getString("prom_checkinurl", "http://static.site.example/p/index.html?v=50");
    }

    public static void setPromParentName(String name) {
        getPromPrefs().edit().putString("prom_parent_name", name).apply();
    }

    public static void setShouldShowPromGuide(boolean show) {
        getPromPrefs().edit().putBoolean("should_show_prom_guide", show).apply();
    }

    public static int getLoginCash() {
        return getPromPrefs().getInt("login_cash", 50);
    }

    public static void setPromParentImg(String url) {
        getPromPrefs().edit().putString("prom_parent_img", url).apply();
    }

    public static void setFirstInCheckin(boolean flag) {
        getPromPrefs().edit().putBoolean("first_in_checkin", flag).apply();
    }

    public static void markTreasureGuideShown() {
        getPromPrefs().edit().putBoolean("show_treasure_guide", true).apply();
    }

    public static void setPromotionCode(String code) {
        promotionCode = code;
        getPromPrefs().edit().putString("promotion_code", code).apply();
    }

    /**
     * The cache is cleared first because parseTimerProm parses only while the cached object is
     * null.
     */
    public static void setTimerProm(String text) {
        timerPromObject = null;
        getPromPrefs().edit().putString("timer_prom", text).apply();
        parseTimerProm(text);
    }

    public static boolean isShowTreasureGuide() {
        return getPromPrefs().getBoolean("show_treasure_guide", false);
    }

    private static void parseTimerProm(String text) {
        if (timerPromObject == null) {
            if (!TextUtils.isEmpty(text)) {
                try {
                    timerPromObject = new JSONObject(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isPromAvailable() {
        return false;
    }

    public static void markAnonymousUser() {
        getPromPrefs().edit().putBoolean("prom_anonymous_user", true).apply();
    }

    public static boolean isAnonymousUser() {
        if (cachedAnonymousUser) {
            return cachedAnonymousUser;
        }

        cachedAnonymousUser = getPromPrefs().getBoolean("prom_anonymous_user", false);
        return cachedAnonymousUser;
    }

    /**
     * Reads the stored count (default 0) and writes it back plus one.
     */
    public static void incrementPromTimes() {
        int origin = getPromTimes();
        origin++;

        getPromPrefs().edit().putInt("prom_times", origin).apply();
    }

    private static SharedPreferences getPromPrefs() {
        return SdkCore.getAppContext().getSharedPreferences("prom_config", Context.MODE_PRIVATE);
    }

    private static int getPromTimes() {
        return getPromPrefs().getInt("prom_times", 0);
    }

    public static void resetPromTimes() {
        getPromPrefs().edit().putInt("prom_times", 3).apply();
    }

    public static boolean isPromLocked() {
        return false;
    }

    /**
     * An empty in-memory code triggers a preferences read, so an empty stored code is read again
     * on every call.
     */
    public static String getPromotionCode() {
        if (TextUtils.isEmpty(promotionCode)) {
            promotionCode = getPromPrefs().getString("promotion_code", "");
        }

        return promotionCode;
    }

    public static long getTimerPromCoinTime() {
        return getPromPrefs().getLong("timer_prom_coin_time", 0);
    }
}
