/*
 * Starts GcmNannyService and the QuickReadNotifier service whenever a broadcast reaches it;
 * onReceive never checks the intent's action, so every delivered broadcast does both.
 */
package com.belvalin.receiver.alive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvalin.alive.GcmNannyService;
import com.belvalin.quickread.QuickReadNotifier;

public class BootReceiver extends BroadcastReceiver {
    public BootReceiver() {
    }

    private void startQuickRead(){
        QuickReadNotifier.getInstance().startService();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Intent gcmIntent = new Intent(context, GcmNannyService.class);
        context.startService(gcmIntent);

        startQuickRead();
    }
}
