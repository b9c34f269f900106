/*
 * Returns a new QuickReadSyncAdapter's binder when bound with the android.content.SyncAdapter
 * action; any other bind gets null.
 */
package com.belvalin.quickread.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        if ("android.content.SyncAdapter".equals(intent.getAction())) {
            ret = new QuickReadSyncAdapter(getApplicationContext(), true).getSyncAdapterBinder();
        }
        return ret;
    }
}
