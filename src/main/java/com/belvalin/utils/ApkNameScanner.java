/*
 * Runs as a background thread that finds shared APK files in the SHAREit and Xender download
 * folders and stores the code parsed from the newest one in the static invitePcode. run first
 * checks registration, mounted external storage and write permission, then collectApks fills the
 * shared apkFiles list and findInviteCode sorts it, checks the newest file's age, parses its name
 * and empties the list. invitePcode keeps its earlier value whenever no file qualifies.
 */
package com.belvalin.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.SdkCore;
import com.belvalin.config.DeviceUserStore;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Scans share-app download folders for BelvaLin APKs and takes an invite code from the newest file
 * name. It does nothing once the device is registered.
 */
public final class ApkNameScanner extends Thread {


    /**
     * Volatile so other threads see the value this thread writes; it starts empty and is replaced
     * only when a recent enough file is found.
     */
    public static volatile String invitePcode = "";

    /**
     * Static and shared by all instances; collectApks fills it and findInviteCode empties it after
     * each use.
     */
    private static final List<File> apkFiles = new LinkedList<>();

    /**
     * Orders files newest first: Long.compare with its arguments swapped gives a negative result
     * when file1 has the later modified time.
     */
    private static Comparator<File> newestFirst = new Comparator<File>() {

        private int compareByLastModified(File file1, File file2) {
            return Long.compare(file2.lastModified(), file1.lastModified());
        }

        @Override
        public int compare(File file1, File file2) {
            return compareByLastModified(file1, file2);
        }
    };


    /**
     * Looks only at the direct children of the folder, not subfolders, and a name matches if it
     * contains "BelvaLin_" anywhere. listFiles returns null for a missing or unreadable folder,
     * which ends the call.
     */
    private static void collectApks(File rootDir) {
        File[] contents = rootDir.listFiles();
        if (contents == null) {
            return;
        }
        for (File file : contents) {
            Log.e("", "### apk file : " + file.getAbsolutePath() + ", create time : " + file.lastModified());
            String name = file.getName();
            if (name.contains("BelvaLin_")) {
                apkFiles.add(file);
            }
        }
    }

    private static boolean hasStoragePermission(Context ctx) {
        return ctx.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Example: "BelvaLin_ABC-release.apk" gives "ABC". The part before the first "-" is split on
     * "_" and the second piece is kept. A name like "BelvaLin_-x.apk" throws inside the try and
     * yields "".
     */
    public String parseInviteCode(String fileName) {
        String code = "";
        if (!TextUtils.isEmpty(fileName) && fileName.contains("-") && fileName.endsWith(".apk")) {
            try {
                String[] splits = fileName.split("-");
                String lastCode = splits[0];
                if (!TextUtils.isEmpty(lastCode) && lastCode.contains("_")) {
                    code = lastCode.split("_")[1];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return code;
    }

    public String findInviteCode(List<File> loaded, long currentTimeStamp) {
        if (loaded != null && loaded.size() > 0) {
            if (loaded.size() > 1) {
                Collections.sort(loaded, newestFirst);
            }
            String candidateName = loaded.get(0).getName();
            // Ten minutes is 600000 ms: a newest file modified 11 minutes before currentTimeStamp
            // (660000 ms) is skipped, and the earlier invitePcode is returned.
            if (currentTimeStamp - loaded.get(0).lastModified() > 10 * 60 * 1000) {
                Log.e("", "### my belvalin apk name : " + candidateName + " over 10 minutes , do'not parse invite code.");
                loaded.clear();
                return invitePcode;
            }
            invitePcode = parseInviteCode(candidateName);
            Log.e("", "### my belvalin apk name : " + candidateName + ", pcode = " + invitePcode);
            loaded.clear();
        }
        return invitePcode;
    }

    public void run() {
        if (DeviceUserStore.getInstance().isRegistered()) {
            return;
        }
        String state = Environment.getExternalStorageState();
        // Write permission is checked directly here, not through PermissionUtils, so no version or
        // null-context shortcut applies.
        if (!Environment.MEDIA_MOUNTED.equals(state) || !hasStoragePermission(SdkCore.getAppContext())) {
            return;
        }
        File externalStorage = Environment.getExternalStorageDirectory();
        Log.e("", "### sdcard dir : " + externalStorage);
        if (externalStorage != null) {
            File shareDir = new File(externalStorage, "SHAREit" + File.separator + "apps");
            File xenderDir = new File(externalStorage, "Xender" + File.separator + "app");
            if (shareDir.exists()) {
                collectApks(shareDir);
            }
            if (xenderDir.exists()) {
                collectApks(xenderDir);
            }
            // Runs even when neither folder exists; an empty list leaves invitePcode unchanged.
            findInviteCode(apkFiles, System.currentTimeMillis());
        }
    }
}
