/*
 * Handles app-update pushes. onPushReceived parses the app_info JSON into an AppInfo and logs
 * receipt. When the version is newer, it either installs a package that is already downloaded or
 * shows an ongoing download notification. In preview mode it starts the update at once instead of
 * notifying.
 */
package com.belvalin.push.common.handler;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.beans.AppInfo;
import com.belvalin.net.parser.AppInfoParser;
import com.belvalin.push.PushUtils;
import com.belvalin.receiver.update.DownloadApkReceiver;
import com.belvalin.update.UpdatePresenter;
import com.belvalin.utils.UpdateApkManager;
import com.belvalin.res.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePushHandler extends AbstractPushHandler {

    private static UpdatePushHandler instance;

    private UpdatePushHandler() {

    }

    public static UpdatePushHandler getInstance() {
        if (instance == null) {
            instance = new UpdatePushHandler();
        }
        return instance;
    }

    @Override
    protected void onPushReceived(Bundle data, boolean imMsg) {
        // A missing title becomes "". setTitleAndText replaces it with the app name for the
        // content title, but the custom layout shows the empty string.
        String title = data.getString("title", "");
        String appInfoText = data.getString("app_info");
        if (TextUtils.isEmpty(appInfoText)) {
            return;
        }

        AppInfoParser parser = new AppInfoParser();
        AppInfo info = null;
        // Malformed JSON, or a null result from convert, leaves info null, and the push is
        // dropped.
        try {
            JSONObject jsonObject = new JSONObject(appInfoText);
            info = parser.convert(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (info != null) {
            String pushId = PushUtils.getPushId(data);
            // Shown-logging skips cached messages. updateReceived is logged for every parsed push,
            // even one that is not newer.
            if (!PushUtils.isCachedMsg(data)) {
                logNotifyShown(pushId, "update");
            }
            AnalyticsEvents.updateReceived(info.version, "push");
            if (context != null && UpdatePresenter.isNewVersion(context, info)) {
                // If tryInstall returns true, nothing else happens; if it returns false, the
                // download notification is shown.
                if (UpdateApkManager.getInstance().tryInstall(info)) {
                } else {
                    showUpdateNotification(PushUtils.isCachedMsg(data),
                            pushId, title, info);
                }
            }
        }
    }

    private void showUpdateNotification(boolean fromCache, String pushId,
                                         String title, AppInfo info) {
        // Preview starts the update directly and reports it as a push download instead of
        // notifying.
        if (isPreview) {
            updateApp(info);
            DownloadApkReceiver.reportPushDownload(context, info, pushId);
        } else {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.notification_apk_download);
            remoteViews.setTextViewText(R.id.apk_download_title, title);
            Intent intent = new Intent(context, DownloadApkReceiver.class);
            intent.setAction("com.download.apk");
            intent.putExtra("app_info", info);
            intent.putExtra("push_id", pushId);
            intent.setData(Uri.parse("download://" + System.currentTimeMillis()));
            // Marked ongoing, so the user cannot swipe it away. Tapping sends the download
            // broadcast with app_info and push_id, and the timestamped URI keeps each intent
            // distinct.
            NotificationCompat.Builder builder = createBuilder(fromCache)
                    .setContent(remoteViews)
                    .setContentIntent(createBroadcastPendingIntent(intent))
                    .setOngoing(true);
            setTitleAndText(builder, "", title);
            showNotification(pushId, builder.build());
            AnalyticsEvents.updateShow(info.version, "push");
        }
    }

    private void updateApp(AppInfo appInfo) {
        // A new presenter is created per call and attached to the application context before
        // updateApplication runs.
        UpdatePresenter presenter = new UpdatePresenter();
        presenter.attach(context, null);
        presenter.updateApplication(appInfo);
    }
}
