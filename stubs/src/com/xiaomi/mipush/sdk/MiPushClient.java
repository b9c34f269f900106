package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi push client (an outside push service, not rebuilt here). registerPush
 * gives this device a registration id (made once, kept in preferences) and reports it to the
 * app's PushMessageReceiver as a "register" result; deliver hands a message to that receiver as
 * a pass-through message or a notification click. The other calls do nothing.
 */
public class MiPushClient {

    private static final String PREFS = "mipush_stand_in";
    private static final String KEY_REG_ID = "reg_id";

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result = new MiPushCommandMessage(PushMessageReceiver.KIND_REGISTER,
                Collections.singletonList(getRegId(context)), 0L, null);
        send(context, PushMessageReceiver.KIND_REGISTER, result);
    }

    /** The registration id of this device, made on first use. */
    public static synchronized String getRegId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString(KEY_REG_ID, null);
        if (regId == null) {
            regId = "mi-" + UUID.randomUUID().toString();
            prefs.edit().putString(KEY_REG_ID, regId).apply();
        }
        return regId;
    }

    /** Hands a message to the app's receiver: as a notification click, or as a pass-through. */
    public static void deliver(Context context, MiPushMessage message, boolean clicked) {
        send(context, clicked ? PushMessageReceiver.KIND_CLICKED : PushMessageReceiver.KIND_PASS_THROUGH, message);
    }

    /** Tells the push service that a message was opened; nothing to tell here. */
    public static void reportMessageClicked(Context context, String messageId) {
    }

    /** Clears the push service's own notifications; the stand-in posts none. */
    public static void clearNotification(Context context) {
    }

    static void send(Context context, String kind, Serializable payload) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_KIND, kind)
                .putExtra(PushMessageReceiver.EXTRA_PAYLOAD, payload);
        context.sendBroadcast(intent);
    }
}
