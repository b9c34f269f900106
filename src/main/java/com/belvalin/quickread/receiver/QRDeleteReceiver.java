/*
 * On its broadcast, logs a quick-read delete and calls restart() on the QuickReadNotifier
 * singleton; the intent is not read.
 */
package com.belvalin.quickread.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvalin.quickread.QuickReadNotifier;
import com.belvalin.utils.DebugLog;

public class QRDeleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logError("QRDeleteReceiver", "delete quick_read");
        QuickReadNotifier.getInstance().restart();
    }
}
