/*
 * Receives Firebase data messages, drops the ones it cannot handle, and turns the rest into
 * pending push notifications. The message's key-value data is copied into a Bundle, which goes
 * through statistics reporting, an optional delayed analytics event and a title prefix before
 * PendingPushManager.enqueue takes it. Token refreshes go to PushRegistrar for upload.
 */
package com.belvalin.push.gcm;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belvalin.app.ImageDisplayer;
import com.belvalin.push.PushUtils;
import com.belvalin.push.report.PushErrorReporter;
import com.belvalin.push.report.PushEventReporter;
import com.belvalin.push.common.PushRegistrar;
import com.belvalin.push.common.PushSdk;
import com.belvalin.push.common.PushStats;
import com.belvalin.push.common.queue.PendingPushManager;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.Event;
import com.belvalin.log.event.EventFactory;
import com.belvalin.utils.DeviceInfo;

import java.util.Map;

public class FCMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("", "### FCMessagingService started !!!");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();
        // Messages with no data payload, or without a "push_id" key, are ignored before any
        // reporting.
        if (data == null || data.size() <= 0) {
            return;
        }

        if (!data.containsKey("push_id")) {
            return;
        }

        // On Xiaomi devices the method returns before any reporting or queueing.
        if (DeviceInfo.isXiaomi()) {
            return;
        }

        // Starts loading the message image before the message is queued; no view or listener is
        // attached.
        ImageDisplayer.getInstance().loadBitmap(data.get("img_url"), null, null);

        try {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            // The "push_sdk" key records which delivery channel the bundle came through, next to
            // the copied data.
            bundle.putString("push_sdk", "gcm");

            PushStats.reportSdkSession(PushSdk.GCM);
            PushStats.reportReceived(bundle, PushSdk.GCM);

            PushEventReporter.reportReceived(PushSdk.GCM.getSdkName());
            String pushId = PushUtils.getPushId(bundle);
            // The push event is logged only when the push id is non-empty and the bundle's
            // language matches. A mismatch is reported as an error instead, but the message is
            // still queued below.
            if (!TextUtils.isEmpty(pushId)) {
                if (PushUtils.isLanguageMatched(bundle)) {
                    Event pushEvent = EventFactory.pushEvent("gcm", pushId);
                    LogManager.getInstance().logRandomDelayed(pushEvent);
                } else {
                    PushErrorReporter.reportLanguageError(bundle, "gcm");
                }
            }

            bundle = PushUtils.prefixTitle(bundle, "<GCM>");
            PendingPushManager.getInstance().enqueue(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The label "onNewToken" is passed with the token to identify what triggered the upload.
        PushRegistrar.uploadGcmToken("onNewToken", s);
    }

}
