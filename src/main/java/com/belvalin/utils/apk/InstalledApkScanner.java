/*
 * Runs as a thread that, when the user is not registered, external storage is mounted and write
 * permission is granted, lists two share app folders on external storage. It collects the entries
 * whose names contain "BelvaLin_" and takes a promotion code from the most recently modified one.
 * The code is stored in the static volatile pcode for other code to read after the thread
 * finishes. The static apkFiles list is filled by scanDirectory and emptied by resolvePromoCode. A
 * newest file older than ten minutes is ignored, and pcode keeps its previous value.
 */
package com.belvalin.utils.apk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.DeviceUserStore;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Scans the shared apk folders on the SD card for the app's own apk files
 * and parses the promotion code from the newest file name.
 */
public final class InstalledApkScanner extends Thread {

    public volatile static String pcode = "";

    /**
     * Shared by all instances and not synchronized; each run fills it and resolvePromoCode empties
     * it.
     */
    private static final List<File> apkFiles = new LinkedList<File>();

    private static Comparator<File> byModifiedTime = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            // The arguments are reversed so the newest file sorts first.
            return Long.compare(rhs.lastModified(), lhs.lastModified());
        }
    };

    public InstalledApkScanner() {

    }

    /**
     * Not recursive. Any entry whose name contains "BelvaLin_" is collected.
     */
    private static void scanDirectory(File baseDir) {

        // listFiles returns null when the path is not a readable directory, hence the check below.
        File[] files = baseDir.listFiles();

        if (files == null) {
            return;
        }

        for (File file : files) {
            Log.e("", "### apk file : " + file.getAbsolutePath() + ", create time : " + file.lastModified());
            if (file.getName().contains("BelvaLin_")) {
                apkFiles.add(file);
            }
        }
    }

    private static boolean hasStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * from the latest apk name, parse the promo code
     */
    public String extractPromoCode(String apkFile) {

        // BelvaLin_BPCX-1412067776514.vivo.apk
        if (TextUtils.isEmpty(apkFile) || !apkFile.contains("-") || !apkFile.endsWith(".apk")) {
            return "";
        }

        try {
            // Example: "BelvaLin_BPCX-1412067776514.vivo.apk" splits on "-" to "BelvaLin_BPCX",
            // then on "_" to "BPCX"; with several underscores before the dash, only the second
            // segment is returned.
            String start = apkFile.split("-")[0];
            if (TextUtils.isEmpty(start) || !start.contains("_")) {
                return "";
            }
            return start.split("_")[1];

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String resolvePromoCode(List<File> apkFiles, long nowMillis) {
        if (apkFiles != null && apkFiles.size() > 0) {
            // The list is sorted in place, so the caller's list changes order; a single file skips
            // sorting.
            if (apkFiles.size() > 1) {
                // 按照修改时间排序
                Collections.sort(apkFiles, byModifiedTime);
            }

            String firstApkFile = apkFiles.get(0).getName();
            long fingMillis = apkFiles.get(0).lastModified();
            // Example: now 1,000,000 and lastModified 500,000 give 500,000 ms, inside the 600,000
            // ms (ten minute) window.
            long interval = nowMillis - fingMillis;

            if (interval <= 600000) {
                pcode = extractPromoCode(firstApkFile);

                Log.e("", "### my belvalin apk name : " + firstApkFile + ", pcode = " + pcode);

            } else {
                Log.e("", "### my belvalin apk name : " + firstApkFile + " over 10 minutes , do'not parse invite code.");
            }
            // Cleared whether or not a code was taken, so the next run starts empty; a null or
            // empty list returns the previous pcode.
            apkFiles.clear();
        }
        return pcode;
    }

    @Override
    public void run() {

        // Registered users skip the scan entirely, and pcode stays as it was.
        if (DeviceUserStore.getInstance().isRegistered()) {
            return;
        }

        boolean sdcardExists = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        if (!sdcardExists) {
            return;
        }
        if (!hasStoragePermission(BelvaLinApp.getInstance())) {
            return;
        }

        // 前提是sd卡存在可写
        File baseDirecotry = Environment.getExternalStorageDirectory();
        Log.e("", "### sdcard dir : " + baseDirecotry);

        if (baseDirecotry != null) {
            // Share apk 路径
            File shareitDir = new File(baseDirecotry, "SHAREit" + File.separator + "apps");
            // Xender apk 路径
            File xenderDir = new File(baseDirecotry, "Xender" + File.separator + "app");

            if (shareitDir.exists()) {
                scanDirectory(shareitDir);
            }
            if (xenderDir.exists()) {
                scanDirectory(xenderDir);
            }

            // Both folders feed the same list, so the newest match across the two decides the
            // code.
            resolvePromoCode(apkFiles, System.currentTimeMillis());
        }
    }

}
