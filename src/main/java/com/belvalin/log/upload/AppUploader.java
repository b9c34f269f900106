package com.belvalin.log.upload;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.belvalin.SdkCore;
import com.belvalin.analytics.LogManager;
import com.belvalin.config.UpConfig;
import com.belvalin.config.UserConfig;
import com.belvalin.log.event.Event;
import com.belvalin.log.event.EventFactory;

import java.util.List;

import org.json.JSONArray;

/**
 * Reports the user-installed apps (package names) as an "app_list" event of the event log. It
 * runs only while the remote "up" config turns the app upload on (off unless the server says so)
 * and the upload interval has passed; then it waits a day before the next report.
 */
public class AppUploader extends Thread {

    /** One day, in seconds. */
    private static final long UPLOAD_INTERVAL_SEC = 24 * 60 * 60;

    public AppUploader() {
        super("app-uploader");
    }

    @Override
    public void run() {
        if (!UpConfig.getInstance().isAppEnabled() || !UserConfig.getInstance().canUploadApp()) {
            return;
        }
        Context context = SdkCore.getAppContext();
        if (context == null) {
            return;
        }
        UserConfig.getInstance().setUploadAppDelay(UPLOAD_INTERVAL_SEC);
        JSONArray packages = new JSONArray();
        try {
            List<PackageInfo> installed = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo info : installed) {
                if (info.applicationInfo != null
                        && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    packages.put(info.packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Event event = new Event("app_list");
        event.putString("session_id", event.sessionId);
        event.putData("apps", packages);
        event.putData("ts", EventFactory.currentTimeSeconds());
        LogManager.getInstance().addLog(event);
    }
}
