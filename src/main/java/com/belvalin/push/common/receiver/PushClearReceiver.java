/*
 * Handles a broadcast carrying "notify_id" and "push_id" extras: it dismisses the notification
 * dialog with that id, then removes the matching message from the pending push queue.
 */
package com.belvalin.push.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvalin.push.common.NotificationDialogs;
import com.belvalin.push.common.queue.PendingPushManager;

public class PushClearReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // A missing "notify_id" extra yields 0, which is still passed to dismiss.
            int notifyId = intent.getIntExtra("notify_id", 0);
            NotificationDialogs.dismiss(notifyId);

            String pushId = intent.getStringExtra("push_id");
            if (pushId != null) {
                PendingPushManager.getInstance().clearMessage(pushId);
            }
        }
    }

}
