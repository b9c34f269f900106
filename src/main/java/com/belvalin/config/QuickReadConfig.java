/*
 * Stores the quick-read and lock-screen display flags in "qr_ls-config" preferences and decides
 * whether remote updates may change them. Once the user touches a setting, its mark method commits
 * a modify flag, and from then on updateQuickRead or updateLockScreen return without effect.
 * Remote values also apply only while the matching AppSettings switch is on.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.SdkCore;
import com.belvalin.quickread.QuickReadNotifier;

public class QuickReadConfig {
    private static QuickReadConfig instance = new QuickReadConfig();

    private QuickReadConfig() {
    }

    public static QuickReadConfig getInstance() {
        return instance;
    }

    public SharedPreferences getPrefs() {
        SharedPreferences prefs =
                SdkCore.getAppContext().getSharedPreferences(
                        "qr_ls-config", Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * commit writes synchronously, so the block on remote updates is on disk before this returns.
     */
    public void markModifyQuickRead() {
        getPrefs().edit().putBoolean("modify_quick_read", true).commit();
    }

    /**
     * 用户没有手动设置过状态且通知开关打开时, 远程配置才会生效;
     * 用户手动开启/关闭后, 远程配置不再生效
     */
    public void updateQuickRead(boolean show) {
        if (getPrefs().getBoolean("modify_quick_read", false)) {
            return;
        }

        if (!AppSettings.getInstance().isNotifyOpen()) {
            return;
        }

        // Turning quick read off also stops the notifier's service. Turning it on only stores the
        // flag.
        setShowQuickRead(show);
        if (!show) {
            QuickReadNotifier.getInstance().stopService();
        }
    }

    public void setShowQuickRead(boolean show) {
        getPrefs().edit().putBoolean("show_quick_read", show).apply();
    }

    public boolean isShowQuickRead() {
        return getPrefs().getBoolean("show_quick_read", false);
    }

    public void markModifyLockScreen() {
        getPrefs().edit().putBoolean("modify_lock_screen", true).commit();
    }

    public void setShowLockScreen(boolean show) {
        getPrefs().edit().putBoolean("show_lock_screen", show).apply();
    }

    public boolean isShowLockScreen() {
        return getPrefs().getBoolean("show_lock_screen", false);
    }

    public void updateLockScreen(boolean show) {
        if (getPrefs().getBoolean("modify_lock_screen", false)) {
            return;
        }

        if (!AppSettings.getInstance().isShowScreenNews()) {
            return;
        }

        setShowLockScreen(show);
    }
}
