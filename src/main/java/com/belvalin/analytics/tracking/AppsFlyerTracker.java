/*
 * Starts the AppsFlyer SDK once, guarded by the started flag. Startup registers the FCM sender id
 * for uninstall tracking and turns on debug logging when SdkCore.enabled is set. trackEvent and
 * reportSession start the SDK first if it has not been started.
 */
package com.belvalin.analytics.tracking;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.belvalin.SdkCore;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.server.ConfigManager;

import java.util.Map;

/**
 * 目前使用 AppsFlyer 追踪分析用户数据。
 */
public class AppsFlyerTracker {

    private volatile static boolean started;

    public static final void startTracking(Context context) {
        if (!started) {
            // Uninstall tracking is enabled before startTracking, using the FCM sender id from
            // ConfigManager's config.
            AppsFlyerLib.getInstance().enableUninstallTracking(ConfigManager.getInstance().getConfig().getFcmSenderId());
            AppsFlyerLib.getInstance().startTracking(BelvaLinApp.getInstance(), "YOUR_APPSFLYER_DEV_KEY");
            started = true;
            if (SdkCore.enabled) {
                AppsFlyerLib.getInstance().setDebugLog(true);
            }
        }
    }

    public static final void trackEvent(Context context, final String event, final Map<String, Object> params) {
        if (!started) {
            startTracking(context);
        }
        AppsFlyerLib.getInstance().trackEvent(context, event, params);
    }

    public static void reportSession(Context context) {
        if (!started) {
            startTracking(context);
            // On the first call this only starts tracking and returns without reporting a session;
            // later calls report it.
            return;
        }
        AppsFlyerLib.getInstance().reportTrackSession(context);
    }
}
