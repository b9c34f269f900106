/*
 * Coordinates updating the app from a downloaded APK. tryInstall chooses between offering an APK
 * already downloaded and asking DownloadApkReceiver to download a new one, and the install prompt
 * ends in a system installer intent. The downloaded file's path, its version and a silent flag are
 * kept in the "update.conf" preferences. The prompt dialog is built through a handler on the main
 * looper, so showInstallTip can be called from any thread.
 */
package com.belvalin.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.config.AppSettings;
import com.belvalin.dialog.QuickReadDialog;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.push.common.queue.PendingPushManager;
import com.belvalin.receiver.update.DownloadApkReceiver;
import com.belvalin.res.R;
import com.belvalin.utils.share.ShareUris;
import com.belvalin.utils.storage.FileUtils;

import java.io.File;

public final class UpdateApkManager {

    private UpdateApkManager() {
    }

    private static UpdateApkManager instance;

    public static synchronized UpdateApkManager getInstance() {
        if (instance == null) {
            instance = new UpdateApkManager();
        }
        return instance;
    }

    /**
     * Only one prompt is shown at a time; both showInstallTip and the handler return early while
     * this dialog is showing.
     */
    private QuickReadDialog updateDialog;

    /**
     * 主界面存在、未结束且处于可用状态时才能弹出对话框。
     */
    private boolean canShowDialog() {
        return MainActivity.getInstance() != null && !MainActivity.getInstance().isFinishing() && MainActivity.isActive;
    }

    /**
     * The version that isPendingNewer compares against the offered versionCode.
     */
    public void saveDownloadedVersion(int version) {
        getPrefs().edit().putInt("downloaded_apk_version", version).apply();
    }

    public void installApk(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android 7 a file URI may not leave the app, so the installer gets a content URI and
        // the grant to read it.
        intent.setDataAndType(ShareUris.getShareUri(BelvaLinApp.getInstance(), new File(apkPath), intent), "application/vnd.android.package-archive");
        // Needed because the installer is started from the application context, which has no
        // activity task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BelvaLinApp.getInstance().startActivity(intent);
    }

    public void showInstallTip(final String apkPath, AppInfo appInfo) {
        String tipsTemplate = BelvaLinApp.getInstance().getString(R.string.apk_downloaded_tip);
        // A description of "Bug fixes" becomes "Bug fixes " ahead of the downloaded-tip text; a
        // null description leaves only the tip.
        String newFeature = appInfo.description == null ? "" : appInfo.description + " ";
        String tips = newFeature + tipsTemplate;
        if (!canShowDialog()) {
            // With no usable main screen, the update info goes to PendingPushManager instead of a
            // dialog; while the screen is busy, nothing is shown or queued.
            PendingPushManager.getInstance().updateAppInfo(appInfo);
            return;
        }
        if (canShowDialog() && !MainActivity.isBusy) {
            if (updateDialog != null && updateDialog.isShowing()) {
                return;
            }
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("title", tips);
            bundle.putString("apk_path", apkPath);
            msg.setData(bundle);
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    public void setSilent(boolean isSilent) {
        // commit writes synchronously, unlike the apply used for the version.
        getPrefs().edit().putBoolean("is_silent", isSilent).commit();
    }

    /**
     * Returns true when a tip was offered for an existing download or a download was requested,
     * and false when DeviceInfo.isWifi is false or canDownload refuses.
     */
    public boolean tryInstall(AppInfo appInfo) {
        if (!DeviceInfo.isWifi(BelvaLinApp.getInstance())) {
            return false;
        }
        if (getInstance().isPendingNewer(appInfo)) {
            getInstance().showInstallTip(getInstance().getPendingPath(), appInfo);
            return true;
        }
        if (!getInstance().canDownload(appInfo)) {
            return false;
        }
        getInstance().sendDownloadBroadcast(appInfo);
        return true;
    }

    /**
     * Does nothing while no downloaded APK is saved, as when the update entry is tapped before a
     * download.
     */
    public void installPendingApk() {
        String path = getPendingPath();
        if (FileUtils.ensureFileExists(path)) installApk(path);
    }

    public void savePendingPath(String path) {
        getPrefs().edit().putString("apk_path", path).commit();
    }

    public boolean isPendingNewer(AppInfo appInfo) {
        String path = getPendingPath();
        if (TextUtils.isEmpty(path) || !FileUtils.ensureFileExists(path)) {
            return false;
        }
        // A saved APK older than the offer is removed: a saved version 120 against an offered 121
        // clears the path and the download folder and returns false, while 121 or higher keeps it.
        if (getDownloadedVersion() < appInfo.versionCode) {
            clearPending();
            return false;
        }
        return true;
    }

    public void clearPending() {
        savePendingPath("");
        FileUtils.deleteDir(FileUtils.getDownloadDir(BelvaLinApp.getInstance()));
        AppSettings.getInstance().setNewAppInstalled(false);
    }

    /**
     * Ignores appInfo and checks only that the saved path exists, whatever its version.
     */
    public boolean hasPendingApk(AppInfo appInfo) {
        String path = getPendingPath();
        return !TextUtils.isEmpty(path) && FileUtils.ensureFileExists(path);
    }

    public SharedPreferences getPrefs() {
        return BelvaLinApp.getInstance().getSharedPreferences("update.conf", Context.MODE_PRIVATE);
    }

    public boolean shouldDownloadSilently(AppInfo updateInfo) {
        // Calling isPendingNewer first can clear an outdated download as a side effect.
        return !isPendingNewer(updateInfo) && DeviceInfo.isWifi(BelvaLinApp.getInstance()) && canDownload(updateInfo);
    }

    public void sendDownloadBroadcast(AppInfo updateInfo) {
        if (!DeviceInfo.isNetworkAvailable(BelvaLinApp.getInstance())) {
            return;
        }
        Intent intent = new Intent(BelvaLinApp.getInstance(), DownloadApkReceiver.class);
        intent.setAction("com.download.apk");
        intent.putExtra("app_info", updateInfo);
        intent.putExtra("silent_download", true);
        // A data URI made unique by the current millis keeps each download intent distinct under
        // Intent.filterEquals.
        intent.setData(Uri.parse("download://" + System.currentTimeMillis()));
        BelvaLinApp.getInstance().sendBroadcast(intent);
    }

    public boolean isSilent() {
        return getPrefs().getBoolean("is_silent", false);
    }

    public String getPendingPath() {
        return getPrefs().getString("apk_path", "");
    }

    public boolean canDownload(AppInfo updateInfo) {
        if (updateInfo == null || TextUtils.isEmpty(updateInfo.url)) {
            return false;
        }
        // Downloadable when the offer has a url and is marked direct, or when the package
        // com.android.vending isn't enabled on the device.
        return updateInfo.direct || !DeviceInfo.isPackageEnabled(BelvaLinApp.getInstance(), "com.android.vending");
    }

    public int getDownloadedVersion() {
        // Defaults to 0, so with no recorded version any offer with a positive versionCode counts
        // as newer.
        return getPrefs().getInt("downloaded_apk_version", 0);
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 carries the prompt text under "title" and the APK path under "apk_path".
            // The showing check is repeated because a dialog may have opened between sending and
            // handling.
            if (msg != null && msg.what == 0 && msg.getData() != null) {
                Bundle b = msg.getData();
                final String title = b.getString("title");
                final String apkPath = b.getString("apk_path");
                if (updateDialog != null && updateDialog.isShowing()) {
                    return;
                }
                updateDialog = new QuickReadDialog(MainActivity.getInstance());
                updateDialog.setTipsText(title);
                updateDialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        installApk(apkPath);
                    }
                });
                updateDialog.show();
            }
        }
    };

}
