/*
 * Shows an app-update notification with a banner image. showApkPush loads the image, and when it
 * arrives showApkNotification builds a big-picture notification. Tapping it either installs an APK
 * that is already downloaded or starts the download, both through broadcast receivers.
 * onPushReceived does nothing, so handle only records stats for this handler.
 */
package com.belvalin.push.common.handler;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.push.PushUtils;
import com.belvalin.receiver.update.DownloadApkReceiver;
import com.belvalin.receiver.update.InstallApkReceiver;
import com.belvalin.utils.UpdateApkManager;
import com.belvalin.res.R;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ApkPushHandler extends AbstractPushHandler {

    @Override
    protected void onPushReceived(Bundle data, boolean imMsg) {
        // no-op
    }

    public ApkPushHandler() {

    }

    /**
     * The notification is posted only from onLoadingComplete. SimpleImageLoadingListener leaves
     * the other callbacks empty, so a failed or cancelled load shows nothing.
     */
    public void showApkPush(final AppInfo info) {
        loadImage("https://cdn.example/images/update/push/1.png",
                null, R.drawable.imageloading,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        showApkNotification(info, loadedImage);
                    }
                });
    }

    /**
     * If the APK is already downloaded, tapping installs it and the tip is appended to the message
     * (empty when info.description is null). Otherwise tapping starts the download.
     */
    private void showApkNotification(AppInfo info, Bitmap bitmap) {
        String msg = info.description;
        String tip = null;
        Intent intent = null;
        UpdateApkManager manager = UpdateApkManager.getInstance();
        // 如果手机中已经下载好了最新的安装包则直接提示安装
        if (manager.hasPendingApk(info)) {
            tip = BelvaLinApp.getInstance().getString(R.string.apk_downloaded_tip);
            msg = info.description == null ? "" : info.description + " " + tip;
            intent = new Intent(context, InstallApkReceiver.class);
            intent.setAction("com.install.apk");
            intent.putExtra("app_info", info);
            // The timestamped data URI gives every intent its own identity for PendingIntent
            // matching, which compares data but not extras. A later push therefore cannot reuse an
            // earlier intent carrying stale app_info.
            intent.setData(Uri.parse("install://" + System.currentTimeMillis()));
        } else {
            intent = new Intent(context, DownloadApkReceiver.class);
            intent.setAction("com.download.apk");
            intent.putExtra("app_info", info);
            intent.setData(Uri.parse("download://" + System.currentTimeMillis()));
        }

        String title = context.getString(R.string.app_name);

        NotificationCompat.BigPictureStyle bigPictureStyle =
                new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(msg);
        bigPictureStyle.bigPicture(bitmap);

        NotificationCompat.Builder builder = createBuilder()
                .setSmallIcon(PushUtils.getNotificationIcon())
                .setStyle(bigPictureStyle)
                .setContentIntent(createBroadcastPendingIntent(intent));
        setTitleAndText(builder, title, msg);
        // The notification is cancelled and re-posted under one fixed id, so at most one such
        // notification exists. It is posted directly, so unlike showNotification no dismiss intent
        // is attached.
        notificationManager.cancel(439041126);

        notificationManager.notify(439041126, builder.build());
    }
}
