/*
 * On the com.install.apk broadcast, collapses the status bar and installs the apk that
 * UpdateApkManager has pending. When the intent says it came from quick read, the quick-read
 * notification is refreshed and an update confirmation tagged quickread is logged first.
 */
package com.belvalin.receiver.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.quickread.QuickReadNotifier;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.UpdateApkManager;

public class InstallApkReceiver extends BroadcastReceiver {
    /**
     * The AppInfo extra is optional for this path; without it no event is logged, but the install
     * still goes ahead.
     */
    private void reportQuickReadInstall(Intent intent) {
        AppInfo holder = intent.getParcelableExtra("app_info");
        if(holder != null) {
            AnalyticsEvents.updateConfirm(holder.version, "quickread");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action))
            return;

        if (action.equals("com.install.apk")) {
            boolean isQuickReadInstall = intent.getBooleanExtra("from_quick_read", false);
            if (isQuickReadInstall){
                QuickReadNotifier.getInstance().refresh("click_refresh");
                reportQuickReadInstall(intent);
            }
            // Uses the application instance rather than the receiver's context to collapse the
            // status bar.
            DeviceInfo.collapseStatusBar(BelvaLinApp.getInstance());
            UpdateApkManager.getInstance().installPendingApk();
        }
    }


}
