/*
 * Reads the remote JSON config "qr_ls_tips_config" to decide when to show a quick-read tip. func
 * selects which features must already be on to suppress the tip, interval is the minimum gap in
 * days, and time is the timestamp saved by updateTime. getTipsText picks the entry for the current
 * app language from the "tips" object.
 */
package com.belvalin.config;

import android.content.Context;
import android.text.TextUtils;

import com.belvalin.SdkCore;
import com.belvalin.language.LanguageManager;
import com.belvalin.utils.date.DateUtils;

import java.util.Date;

import org.json.JSONObject;

public class QuickReadTipsConfig extends JsonConfig {
    private static final QuickReadTipsConfig instance = new QuickReadTipsConfig();

    public QuickReadTipsConfig() {
        super("qr_ls_tips_config");
    }

    public static QuickReadTipsConfig getInstance() {
        return instance;
    }

    @Override
    public void saveRemoteConfig(String remoteConfig) {
        super.saveRemoteConfig(remoteConfig);
    }

    public boolean isShow() {
        return getBoolean("show", false);
    }

    public void markShow() {
        saveBoolean("show", true);
    }

    private int getInterval() {
        return optInt("interval", -1);
    }

    /**
     * Writes the current time only while AppSettings.isLaunched is false.
     */
    public void updateTime() {
        if (AppSettings.getInstance().isLaunched()) {
            return;
        }

        saveLong("time", System.currentTimeMillis());
    }

    public long getTime() {
        return getLong("time", 0l);
    }

    /**
     * func 1 suppresses the tip when quick read is on, and func 2 only when both quick read and
     * lock screen are on. A missing interval (-1) or no stored time also suppresses it. Otherwise
     * the tip shows when DateUtils.daysBetween(now, lastTime) is at least the interval.
     */
    public boolean shouldShowTips() {
        int func = getFunc();
        if (func == 1 && QuickReadConfig.getInstance().isShowQuickRead()) {
            return false;
        }

        if (func == 2
                && QuickReadConfig.getInstance().isShowQuickRead()
                && QuickReadConfig.getInstance().isShowLockScreen()) {
            return false;
        }

        int interval = getInterval();
        if (interval == -1) {
            return false;
        }

        long lastTime = getTime();
        if (lastTime == 0) {
            return false;
        }

        int diff = DateUtils.daysBetween(new Date(), new Date(lastTime));
        return diff >= interval;
    }

    /**
     * Returns "" when there is no tips object or no language. A language missing from the object
     * also gives "" through optString.
     */
    public String getTipsText() {
        JSONObject json = getJsonObject("tips");
        Context context = SdkCore.getAppContext();
        String lang = LanguageManager.getInstance().getLanguage(context);

        if (json != null && !TextUtils.isEmpty(lang)) {
            return json.optString(lang);
        }
        return "";
    }

    public int getFunc() {
        return optInt("func", 1);
    }
}
