/*
 * Handles the com.download.apk broadcast: reads an AppInfo extra, starts an update through
 * UpdatePresenter in silent or normal mode, then, when a push id came with the intent, records the
 * download for that push and drops it from the pending queue.
 */
package com.belvalin.receiver.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.beans.AppInfo;
import com.belvalin.push.common.PushStats;
import com.belvalin.push.common.queue.PendingPushManager;
import com.belvalin.update.UpdatePresenter;
import com.belvalin.utils.UpdateApkManager;

public class DownloadApkReceiver extends BroadcastReceiver {

    /**
     * Does nothing for a null or empty pushId; otherwise logs an update confirmation tagged push,
     * reports a download registration for that push and clears its pending message.
     */
    public static void reportPushDownload(Context context, AppInfo appInfo, String pushId) {
        if (TextUtils.isEmpty(pushId))
            return;

        AnalyticsEvents.updateConfirm(appInfo.version, "push");
        PushStats.reportRegistration(context, pushId, "download");
        PendingPushManager.getInstance().clearMessage(pushId);
    }

    private void updateApp(AppInfo appInfo, boolean silentDownload, Context context) {
        UpdatePresenter presenter = null;
        // A silent request is dropped when UpdateApkManager already reports silent; a normal
        // request always builds a presenter and proceeds.
        if (silentDownload) {
            if (UpdateApkManager.getInstance().isSilent())
                return;
            presenter = new UpdatePresenter(true);
        } else {
            presenter = new UpdatePresenter();
        }
        presenter.attach(context, null);
        presenter.updateApplication(appInfo);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppInfo appInfo = intent.getParcelableExtra("app_info");
        String action = intent.getAction();

        // Both the AppInfo and a non-empty action are required; this check runs first so equals
        // below never sees a null action.
        if (appInfo == null || TextUtils.isEmpty(action))
            return;

        if(action.equals("com.download.apk")){
            boolean silentDownload = intent.getBooleanExtra("silent_download", false);
            updateApp(appInfo, silentDownload, context);
            // Runs after updateApp even when a silent request was dropped there, so the push is
            // still reported and cleared.
            reportPushDownload(context, appInfo, intent.getStringExtra("push_id"));
        }
    }
}
