/*
 * Creates, once, an account of the app's account type named after the app, and ties it to the
 * content authority so the sync framework runs syncs for it. ensureAccount returns early when any
 * account of that type exists, so repeated calls add nothing. addSyncAccount makes the account
 * syncable, enables automatic sync and requests a periodic sync with empty extras and a 10-second
 * period. Failures in either step are printed and swallowed.
 */
package com.belvalin.quickread.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.belvalin.res.R;
import com.belvalin.utils.DebugLog;

public class SyncAccountHelper {

    public static void ensureAccount(Context context) {
        String type = context.getString(R.string.account_type);
        try {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType(type);
            if (accounts.length > 0) {
                return;
            }

            addSyncAccount(context, context.getString(R.string.app_name), type);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void addSyncAccount(Context context, String accountName, String accountType) {
        String authority = context.getString(R.string.content_authority);
        try {
            Account account = new Account(accountName, accountType);
            AccountManager accountManager = AccountManager.get(context);

            accountManager.addAccountExplicitly(account, null, null);
            ContentResolver.setIsSyncable(account, authority, 1);
            ContentResolver.setSyncAutomatically(account, authority, true);
            ContentResolver.addPeriodicSync(account, authority, new Bundle(), 10L);

            DebugLog.logError("SyncUtils", "account: " + account);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
