/*
 * Locates the app's apk among installed non-system packages, copies it into the image loader's
 * cache directory under a name that carries the current promotion code, and keeps that copy for
 * reuse. captureCodeFromResponse sets the static promoCode from a promotion endpoint response, and
 * buildApkFileName reads it later, so a code captured earlier appears in copies made afterwards.
 * preloadApk resolves the app's own apk on a background thread. It holds the class lock, runs at
 * most once every 15 seconds, and clears the cached file first so a fresh copy is made. Each copy
 * first deletes every earlier .apk in the cache directory. The class also turns JSON objects into
 * Bundles and reports which packages in a comma separated list are enabled.
 */
package com.belvalin.utils.apk;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.PromotionConfig;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.storage.FileUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 缓存解析获得的apk安装文件位置
 */
public class ApkLocator {

    /**
     * Empty until captureCodeFromResponse sees a promotion response; while it is empty, copied apk
     * names carry no code segment.
     */
    public static String promoCode = "";

    /**
     * Set only for the app's own package after a successful copy; preloadApk resets it to null to
     * force a new copy.
     */
    private static File cachedApkFile;

    /**
     * Millis of the last preload that passed the throttle; read and written only under the class
     * lock.
     */
    private static volatile long lastPreloadTime = 0;

    public static Bundle toBundle(JSONObject json) {
        Bundle params = new Bundle();
        if (json == null) {
            return params;
        }
        Iterator<String> iterator = json.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();
            // optString gives the string form of any value, so numbers, booleans and nested
            // objects all land in the bundle as strings.
            String value = json.optString(key);
            params.putString(key, value);
        }
        return params;
    }

    public static JSONObject buildChannelJson(String pakList) {
        JSONObject json = new JSONObject();
        if (TextUtils.isEmpty(pakList)) {
            return json;
        }
        // Entries are not trimmed, so spaces around commas stay part of the package name that is
        // checked.
        String[] packages = pakList.split(",");
        // An exception for one package ends the loop, and the result keeps only the entries put
        // before it.
        try {
            for (String pak : packages) {
                boolean enabled = DeviceInfo.isPackageEnabled(BelvaLinApp.getInstance(), pak);
                json.put(pak, enabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static void preloadApk() {
        new Thread() {
            @Override
            public void run() {
                synchronized (ApkLocator.class) {
                    long now = System.currentTimeMillis();
                    long elapsed = now - lastPreloadTime;
                    // Example: a call 10 s after the last accepted one returns here without
                    // touching the cache; a call 16 s after it goes on.
                    if (elapsed < 15 * 1000L) {
                        Log.e("", "### preloadMyApk less than 15 sec.");
                        return;
                    }
                    Log.e("", "### preloadMyApk");
                    // Clearing first makes resolveApkFile skip its reuse branch and copy the apk
                    // again.
                    cachedApkFile = null;
                    lastPreloadTime = now;
                    // This runs while the class lock is held, so concurrent preloads wait and then
                    // meet the 15 second check.
                    resolveApkFile(BelvaLinApp.getInstance().getPackageName(), "BelvaLin");
                }
            }
        }.start();
    }

    /**
     * 从数据里解析pcode
     */
    public static void captureCodeFromResponse(String url, JSONObject data) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The URL fragment and a "pcode" key are both required; any other response leaves the
        // stored code unchanged.
        if (url.contains("v1/users/mine/promotion/")
                && data != null && data.has("pcode")) {
            promoCode = data.optString("pcode");
            PromotionConfig.setPromotionCode(promoCode);
            Log.e("", "### get promotion code");
        }
    }
    // apk 文件解析

    private static boolean isOwnPackage(String packageName) {
        return (!TextUtils.isEmpty(packageName)
                && packageName.equals(BelvaLinApp.getInstance().getPackageName()));
    }

    /**
     * Tests the static cachedApkFile, not the argument; a file of 100 bytes or less counts as
     * invalid.
     */
    public static boolean isCachedApkValid(File apkFile) {
        return (cachedApkFile != null && cachedApkFile.exists() && cachedApkFile.length() > 100);
    }

    /**
     * Rejects ".test" variants, and ".lite"/".daily" variants unless apkName itself ends with that
     * suffix. Otherwise it is a plain substring match. Example: "com.belvalin" against a path
     * containing "com.belvalin.lite" gives false.
     */
    public static boolean matchesApkName(String apkFilePath, String apkName) {
        if (TextUtils.isEmpty(apkFilePath)) {
            return false;
        }
        if (TextUtils.isEmpty(apkName)) {
            return false;
        }
        if (apkFilePath.contains(apkName + ".test")) {
            return false;
        }
        if (!apkName.endsWith(".lite") && apkFilePath.contains(apkName + ".lite")) {
            return false;
        }
        if (!apkName.endsWith(".daily") && apkFilePath.contains(apkName + ".daily")) {
            return false;
        }
        return apkFilePath.contains(apkName);
    }

    private static File findInstalledApk(String packageName) {
        List<ApplicationInfo> packages =
                BelvaLinApp.getInstance().getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo info : packages) {
            // Only non-system apps are considered, and the first matching sourceDir in the
            // returned order wins.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                Log.e("", "### installed app : " + info.sourceDir);
                if (matchesApkName(info.sourceDir, packageName)) {
                    return new File(info.sourceDir);
                }
            }
        }
        return null;
    }

    /**
     * apk文件存在内存缓存中
     */
    public static File resolveApkFile(String packageName, String appName) {

        // Reuse applies only to the app's own package; for any other package the apk is located
        // and copied on every call.
        if (isOwnPackage(packageName) && isCachedApkValid(cachedApkFile)) {
            Log.e("", "### reuse apk file path : " + cachedApkFile);
            return cachedApkFile;
        }

        File apkFile = findInstalledApk(packageName);

        // apk 文件解析并copy到external cache 目录
        if (apkFile != null) {
            File cacheDir = StorageUtils.getCacheDirectory(BelvaLinApp.getInstance());
            // Removes every .apk in the cache directory, including a previously cached copy,
            // before the new copy is written.
            deleteOldApks(cacheDir);
            File sdCardApkFile = new File(cacheDir, buildApkFileName(appName));
            boolean copyOK = FileUtils.copyFile(apkFile, sdCardApkFile);
            Log.e("", "### copy apk file result : " + copyOK);
            // If the copy fails, the installed apk path is returned in place of a cache copy and
            // cachedApkFile is not updated.
            if (copyOK) {
                apkFile = sdCardApkFile;
                // only save own apk file.
                if (isOwnPackage(packageName)) {
                    cachedApkFile = apkFile;
                }
            }
        }
        // Null here means no installed non-system app matched the package name.
        Log.e("", "### apk file new path : " + apkFile);
        return apkFile;
    }

    private static String buildApkFileName(String appName) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        if (!TextUtils.isEmpty(timestamp)) {
            // Keeps the lower half of the millis digits: 1412067776514 gives "7776514", e.g.
            // "BelvaLin_BPCX-7776514.apk".
            timestamp = timestamp.substring(timestamp.length() / 2, timestamp.length());
        } else {
            timestamp = Build.MODEL;
        }

        String apkName = "";
        // Without a code the name is appName, a dash, the timestamp and ".apk", e.g.
        // "BelvaLin-7776514.apk"; the underscore segment is the part
        // InstalledApkScanner.extractPromoCode reads back.
        if (TextUtils.isEmpty(promoCode)) {
            apkName = appName + "-" + timestamp + ".apk";
        } else {
            apkName = appName + "_" + promoCode + "-" + timestamp + ".apk";
        }

        return apkName;
    }

    /**
     * 删除之前解析的旧的apk文件
     *
     * @param targetDir
     */
    private static void deleteOldApks(File targetDir) {
        if (targetDir == null) {
            return;
        }
        File[] files = targetDir.listFiles();

        if (files == null) {
            return;
        }

        for (File file : files) {
            // Subdirectories are left alone; only top-level files ending in ".apk" are deleted,
            // and the delete results are ignored.
            if (file.isDirectory()) {
                continue;
            }
            if (file.getName().endsWith(".apk")) {
                file.delete();
            }
        }
    }

}
