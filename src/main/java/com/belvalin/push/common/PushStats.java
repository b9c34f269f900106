/*
 * Sends push analytics to Flurry, AppsFlyer, AnalyticsEvents and LogManager, and sends the server
 * an acknowledgement of clicked pushes. Each public method is a self-contained report for one
 * moment in a push's life: missing Play services, receipt, SDK session, popup or notification
 * shown, and click. They share only the PushApi instance used for acknowledgements.
 */
package com.belvalin.push.common;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.tracking.AppsFlyerTracker;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.EventFactory;
import com.belvalin.api.PushApi;
import com.belvalin.push.PushUtils;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.FlurryInitializer;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

public class PushStats {
    private static final PushApi reporter = new PushApi();
    public static void logNoPlayService(Context context) {
        final Map<String, String> params = new HashMap<>();
        params.put("has_service", "" + DeviceInfo.isGooglePlayServicesAvailable(context));
        params.put("gp_service_vcode", "" + DeviceInfo.getGooglePlayVersion(context));
        params.put("has_net", "" + DeviceInfo.isNetworkAvailable(context));
        params.put("net_type", "" + DeviceInfo.getNetworkType(context));
        params.put("brand", Build.BRAND);
        params.put("device", Build.MODEL);
        // Flurry is initialised before the event is logged, the same step reportSdkSession takes.
        FlurryInitializer.getInstance().initFlurry(context);
        FlurryAgent.logEvent("no_gp_service", params);
    }

    public static final void reportRegistration(Context context, String pushId, String from) {
        // Clicks default to GCM. A non-empty title for the push id marks a Xiaomi message, which
        // is also reported to MiPushClient and overrides from with "mi". Example: with an empty
        // title and from "notify", the suffix is "gcm" and the source stays "notify".
        String sdkPosfix = "gcm";
        String title = PushUtils.getTitle(pushId);
        if (!TextUtils.isEmpty(title)) {
            sdkPosfix = "mi";
            MiPushClient.reportMessageClicked(context, title);
            from = "mi";
        }

        // 先确认消息
        sendPushAck(pushId, from);
        reportUnpopup(pushId, from);
        // The click event is queued through logRandomDelayed only after the server acknowledgement
        // and click analytics have been issued.
        LogManager.getInstance().logRandomDelayed(EventFactory.pushClickEvent(pushId, from, sdkPosfix, null));
    }

    public static void reportReceived(Bundle bundle, PushSdk pushSdk) {
        if (bundle == null) {
            return;
        }
        String pushId = PushUtils.getPushId(bundle);
        if (TextUtils.isEmpty(pushId)) {
            return;
        }

        BelvaLinApp app = BelvaLinApp.getInstance();
        // The event is logged inside a session started and ended on the application object, not on
        // any activity.
        FlurryAgent.onStartSession(app);
        Map<String, String> params = new HashMap<>();
        params.put("push_id", pushId);
        params.put("push_sdk", pushSdk.getSdkName());
        FlurryAgent.logEvent("push_received", params);
        FlurryAgent.onEndSession(app);

        AnalyticsEvents.pushReceived(pushSdk.getSdkName(), pushId, PushUtils.getType(bundle));
    }

    public static void reportSdkSession(PushSdk pushSdk) {
        final Map<String, String> params = new HashMap<>();
        params.put("sdk", pushSdk.getSdkName());
        BelvaLinApp app = BelvaLinApp.getInstance();
        FlurryInitializer.getInstance().initFlurry(app);
        // The listener is set before onStartSession, so push_sdk_with_session is logged when a
        // session starts, in addition to the plain push_sdk event logged right after.
        FlurryAgent.setFlurryAgentListener(new FlurryAgentListener() {

            @Override
            public void onSessionStarted() {
                FlurryAgent.logEvent("push_sdk_with_session", params);
            }
        });
        FlurryAgent.onStartSession(app);
        FlurryAgent.logEvent("push_sdk", params);
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("sdk", pushSdk.getSdkName());
        // The same sdk name is sent to AppsFlyer under the event name "haley".
        AppsFlyerTracker.trackEvent(app, "haley", eventValues);
        FlurryAgent.onEndSession(app);
    }

    public static final void reportPopupShown(String pushId, String pushSdk) {
        Map<String, String> params = new HashMap<>();
        params.put("push_id", pushId);
        // The Flurry push_sdk value comes from PushUtils.getText(pushId); the pushSdk argument
        // reaches only AnalyticsEvents.pushShow, where true marks a popup.
        params.put("push_sdk", PushUtils.getText(pushId));
        FlurryAgent.logEvent("push_article_popup", params);
        LogManager.getInstance().logRandomDelayed(EventFactory.pushShowTypeEvent(pushId, "popup"));
        AnalyticsEvents.pushShow(true, pushId, PushUtils.getText(pushId), pushSdk);
    }

    public static final void reportNotifyShown(String pushId, String pushSdk) {
        Map<String, String> params = new HashMap<>();
        params.put("push_id", pushId);
        // Mirrors reportPopupShown, but tags the show type "notify" and passes false to
        // AnalyticsEvents.pushShow.
        params.put("push_sdk", PushUtils.getText(pushId));
        FlurryAgent.logEvent("push_article_notify", params);
        LogManager.getInstance().logRandomDelayed(EventFactory.pushShowTypeEvent(pushId, "notify"));
        AnalyticsEvents.pushShow(false, pushId, PushUtils.getText(pushId), pushSdk);
    }

    private static void reportUnpopup(String pushId, String pushSdk) {
        // Records a click with the non-popup flag false, tagged with the source passed in.
        AnalyticsEvents.pushClick(false, pushId, PushUtils.getText(pushId), pushSdk);
    }

    private static void sendPushAck(String pushId, String sdk) {
        // Acknowledges the push to the server through the shared PushApi, sending the push id and
        // source.
        reporter.confirmFatPush(pushId, sdk);
    }
}
