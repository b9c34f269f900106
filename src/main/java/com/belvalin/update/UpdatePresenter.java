/*
 * Checks the server for a newer release and installs it. checkHasNewAppVersion fetches an AppInfo
 * through AutoUpdateApi, filters it with isNewVersion and hands it to the view. updateApplication
 * asks UpdateApkManager which path to take: reuse a pending APK, send the user to the store, or
 * download on the app's thread executor. A finished download is recorded in the manager and then
 * passed to finishDownload, where the silent flag chooses between installing the APK and showing
 * an install tip.
 */
package com.belvalin.update;

import android.content.Context;
import android.text.TextUtils;

import com.belvalin.api.ApiFactory;
import com.belvalin.api.AutoUpdateApi;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.callback2.Callback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.net.ApiError;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.NumberUtils;
import com.belvalin.utils.UpdateApkManager;
import com.belvalin.utils.storage.FileUtils;
import com.belvalin.utils.store.StoreRater;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server for a newer release and tells the view; updates the app by downloading the APK
 * (then installing it, or, for a silent download, offering the install), or through the store when
 * a direct download is not allowed.
 */
public class UpdatePresenter extends BasePresenter<UpdateCallback> {
    private final AutoUpdateApi updateApi = ApiFactory.createAutoUpdateApi();
    /**
     * Fixed at construction; the no-argument constructor makes it false.
     */
    private final boolean silent;

    public UpdatePresenter() {
        this(false);
    }

    public UpdatePresenter(boolean silent) {
        this.silent = silent;
    }

    /** True when the release's version code is above the installed one. */
    public static boolean isNewVersion(Context context, AppInfo appInfo) {
        if (appInfo == null || context == null) {
            return false;
        }
        // For example, with an installed code of 120, a release with 121 is new, and one with 120
        // is not.
        int current = NumberUtils.parseVersionCode(DeviceInfo.getAppVersionCode(context));
        return appInfo.versionCode > current;
    }

    public void checkHasNewAppVersion() {
        updateApi.fetchAutoUpdate(new Callback<AppInfo>() {
            @Override
            public void onResult(ApiError error, AppInfo appInfo) {
                // The error is ignored. A null context after detach makes isNewVersion false, so
                // nothing reaches the view.
                if (appInfo == null || !isNewVersion(getContext(), appInfo)) {
                    return;
                }
                if (getView() != null) {
                    getView().onAppInfoLoaded(appInfo);
                }
            }
        });
    }

    public void updateApplication(final AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        final UpdateApkManager manager = UpdateApkManager.getInstance();
        // When the manager reports a pending APK for this release, its saved path is used without
        // downloading again.
        if (manager.isPendingNewer(appInfo)) {
            finishDownload(manager.getPendingPath(), appInfo);
            return;
        }
        // When no direct download is allowed, the release's packageName is opened in the store.
        if (!manager.canDownload(appInfo)) {
            StoreRater.rateApp(getContext(), appInfo.packageName);
            return;
        }
        // Network I/O runs off the calling thread, and finishDownload then runs on this worker
        // thread.
        BelvaLinApp.getInstance().getThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String path = download(appInfo);
                if (path != null) {
                    // Recorded only on success; a null path leaves the manager unchanged and
                    // installs nothing.
                    manager.saveDownloadedVersion(appInfo.versionCode);
                    manager.savePendingPath(path);
                    finishDownload(path, appInfo);
                }
            }
        });
    }

    private void finishDownload(String path, AppInfo appInfo) {
        if (silent) {
            UpdateApkManager.getInstance().showInstallTip(path, appInfo);
        } else {
            UpdateApkManager.getInstance().installApk(path);
        }
    }

    /** The APK saved in the download folder, or null when the download failed. */
    private String download(AppInfo appInfo) {
        HttpURLConnection connection = null;
        try {
            File dir = FileUtils.getDownloadDir(BelvaLinApp.getInstance());
            // For example, package "com.example.news" with version 121 is saved as
            // "com.example.news_121.apk"; an empty package name gives "app_121.apk".
            String name = (TextUtils.isEmpty(appInfo.packageName) ? "app" : appInfo.packageName)
                    + "_" + appInfo.versionCode + ".apk";
            // A null or malformed URL, or a non-HTTP scheme that fails the cast, throws and is
            // caught below, giving null.
            connection = (HttpURLConnection) new URL(appInfo.url).openConnection();
            InputStream in = connection.getInputStream();
            try {
                File file = FileUtils.saveStream(in, new File(dir, name).getAbsolutePath(),
                        connection.getContentLength());
                return file == null ? null : file.getAbsolutePath();
            } finally {
                // This inner finally closes the stream even if saveStream throws, and the outer
                // one then disconnects.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
