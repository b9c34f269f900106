/*
 * Sync adapter whose only work on each sync is to start the QuickReadNotifier service and log the
 * account. No provider data is touched and syncResult is left unchanged, so each scheduled sync,
 * such as the periodic one SyncAccountHelper adds, just starts that service.
 */
package com.belvalin.quickread.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.belvalin.quickread.QuickReadNotifier;
import com.belvalin.utils.DebugLog;

class QuickReadSyncAdapter extends AbstractThreadedSyncAdapter {

    public QuickReadSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        QuickReadNotifier.getInstance().startService();

        DebugLog.logError("SyncAdapter", "sync: " + account);
    }


}
