/*
 * Static helpers for app storage: choosing a download folder, saving a stream to a file with a
 * check for truncated copies, copying and deleting files and directories, measuring a directory's
 * total size, and extracting bundled assets into the cache. Failures are reported through the
 * return value or a printed stack trace rather than a thrown IOException. ensureFileExists also
 * resets the update manager's pending path when the file is gone.
 */
package com.belvalin.utils.storage;

import android.content.Context;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.UpdateApkManager;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.belvalin.utils.StreamUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Without external storage the library answers the app's whole cache folder, which
     * UpdateApkManager.clearPending empties: the downloads then take a folder of their own in it.
     */
    public static File getDownloadDir(Context context) {
        File dir = StorageUtils.getOwnCacheDirectory(context, "/belvalin_download/");
        if (dir.equals(context.getCacheDir())) {
            dir = new File(dir, "belvalin_download");
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * This returns null when the copy fails or fewer than size bytes were copied, and the partial
     * file is deleted. For example, with size 1000 and 600 bytes read, the result is null. A size
     * of 0 or less (unknown) deletes only after a failed copy.
     */
    public static File saveStream(InputStream is, String path, int size) {
        File dstFile = null;
        FileOutputStream os = null;
        int totalRead = 0;
        boolean failed = false;
        try {
            dstFile = new File(path);
            // The file is created or truncated before any byte is read, so the finally block has a
            // file to delete on failure.
            os = new FileOutputStream(dstFile);
            byte[] buffer = new byte[8192];
            int len = 0;
            // Loops until read answers -1 at the end of the stream; a read of 0 bytes just
            // continues.
            while ((len = is.read(buffer)) >= 0) {
                os.write(buffer, 0, len);
                totalRead += len;
            }
            os.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
            failed = true;
        } finally {
            // The output stream is closed before the delete check, so its handle is released
            // first.
            StreamUtils.closeQuietly(os);

            // An interrupted copy leaves no file behind.
            if (dstFile != null && (failed || totalRead < size)) {
                // 已读字节小于总大小 说明中断
                // 此时删除该文件
                dstFile.delete();
                dstFile = null;
            }
        }

        return dstFile;
    }

    public static boolean deleteDir(File dir) {
        // Recurses depth-first and stops at the first child that cannot be deleted, returning
        // false and leaving the remaining entries, this directory included, in place. A plain file
        // skips this block and is deleted directly.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int childrenIndex = 0; childrenIndex < children.length; childrenIndex++) {
                    boolean isSucess = deleteDir(new File(dir, children[childrenIndex]));
                    if (!isSucess) {
                        return false;
                    }
                }
            }
        }
        if (dir != null) {
            // Logged for every entry reached, files and folders alike, before its own delete is
            // attempted.
            DebugLog.logError("", "### 清空缓存 : " + dir.getAbsolutePath());
        }
        return dir.delete();
    }

    public static boolean copyFile(File source, File target) {
        if (source == null || !source.exists()) {
            return false;
        }

        if (target == null) {
            return false;
        }
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            // An existing target is removed first, so after a failed copy the old contents are
            // gone and any partial new file stays.
            if (target.exists()) {
                target.delete();
            }

            in = new BufferedInputStream(new FileInputStream(source));
            out = new BufferedOutputStream(new FileOutputStream(target));
            byte[] buffer = new byte[8192];
            int readLength = 0;
            // The buffered output is flushed before true is returned, and both streams are closed
            // in finally after that.
            while ((readLength = in.read(buffer)) > 0) {
                out.write(buffer, 0, readLength);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
        }
    }

    public static boolean ensureFileExists(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        } else {
            // 清除升级信息
            UpdateApkManager updataManager = UpdateApkManager.getInstance();
            // A missing file also records an empty pending path in UpdateApkManager before
            // returning false.
            updataManager.savePendingPath("");
            return false;
        }
    }

    public static long getDirSize(File dir) {
        // A null listFiles result (not a directory, or unreadable) yields 0. Otherwise regular
        // files are summed and subfolders are added recursively: a folder holding a 10-byte file
        // and a subfolder with a 5-byte file gives 15.
        File[] files = dir.listFiles();
        long size = 0;
        if (files == null) {
            return 0;
        } else {
            for (File file : files) {
                if (file.isDirectory()) {
                    size += getDirSize(file);
                }
                if (file.isFile()) {
                    size += file.length();
                }
            }
            return size;
        }
    }

    public static void copyAssetsDir(String dir) {
        String[] filePaths;
        try {
            filePaths = BelvaLinApp.getInstance().getAssets().list(dir);
            // AssetManager.list answers no entries for a file path, so such a path is copied as a
            // single file.
            if (filePaths.length <= 0) { // this is a file
                InputStream fis = BelvaLinApp.getInstance().getAssets().open(dir);
                FileOutputStream fos = null;
                try {
                    DebugLog.logDebug("文件名:", dir.substring(dir.lastIndexOf('/') + 1, dir.length()));
                    // Every file lands flat in cacheDir/html/images under its bare name:
                    // "web/img/logo.png" becomes html/images/logo.png, and same-named files from
                    // different folders overwrite one another.
                    File destDir = new File(BelvaLinApp.getInstance().getCacheDir() + "/html/images/");
                    if (!destDir.exists()) {
                        destDir.mkdirs();
                    }
                    fos = new FileOutputStream(new File(destDir, dir.substring(dir.lastIndexOf('/') + 1, dir.length())));
                    byte[] buffer = new byte[8192];
                    int count = 0;
                    // read file
                    while ((count = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                    fis.close();
                    fos.close();
                } finally {
                    StreamUtils.closeQuietly(fis);
                    StreamUtils.closeQuietly(fos);
                }
            } else { // this is a dir
                File file = new File(dir); // create dir
                if (!file.exists()) {
                    file.mkdirs();
                }
                for (String filePath : filePaths) {
                    String subDir = dir + "/" + filePath;
                    // Each child call catches its own IOException, so one unreadable asset does
                    // not stop its siblings from being copied.
                    copyAssetsDir(subDir);
                    dir = subDir.substring(0, subDir.lastIndexOf('/'));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
