/*
 * Writes bitmaps as PNG files on a background thread into a folder named after the app. It then
 * asks the media scanner to index each file and shows a toast with the file's path on the main
 * thread. The folder is picked once in the constructor: the external storage root when it is
 * mounted and write permission is granted, otherwise the app's cache directory. File names come
 * from ImageUrlHasher applied to the url.
 */
package com.simple.imagebrowser;

import com.belvalin.res.R;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.simple.imagebrowser.util.ImageUrlHasher;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageSaver {
    private String saveDir;
    private Context context;

    public ImageSaver(Context context) {
        this.context = context;
        saveDir = createSaveDir();
    }

    private String createSaveDir() {
        String rootPath = null;
        // Both checks must pass; if either fails, files go under the private cache directory
        // instead.
        if (isExternalStorageMounted() && hasWritePermission(context)) {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            rootPath = context.getCacheDir().getPath();
        }
        String appName = getAppName(context);
        File mPollDir = new File(rootPath +
                File.separator +
                appName);
        if (!mPollDir.exists()) {
            // mkdir creates only the last path segment; if the folder cannot be made, the later
            // FileOutputStream throws and writeBitmap returns null, so no toast appears.
            mPollDir.mkdir();
        }
        return mPollDir.getAbsolutePath();
    }

    public static String getAppName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        // The app's visible label becomes the subfolder name.
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (null != closeable) {
                closeable.close();
            }
        } catch (IOException e) {
            //do nothing
        }
    }

    private void showSavedToast(final File file) {
        // save runs on a worker thread, and the toast is posted to the main looper so it is
        // created on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The save_image_to string is used as a prefix with the absolute path appended.
                String format_string = context.getResources().getString(R.string.save_image_to);
                String tip = format_string + file.getAbsolutePath();
                Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
            }
        });
    }

    private File writeBitmap(String fileName, Bitmap bitmap) {
        File file = null;
        FileOutputStream os = null;
        try {
            file = new File(saveDir, fileName + ".png");
            os = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value 80; a false result is
            // turned into an exception so the catch below discards the file.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 80, os)) {
                throw new IOException("Could not write PNG");
            }
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // A null file tells the caller to skip the scan and the toast.
            file = null;
        } finally {
            closeQuietly(os);
        }
        // Null is returned if writing failed.
        return file;
    }

    private void scanMediaFile(File file) {
        // The broadcast lets gallery apps find the new file without waiting for a full rescan.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private static boolean hasWritePermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }


    /**
     * An empty url or null bitmap returns at once without starting a thread; otherwise each call
     * starts its own thread, and the toast is the only sign of success.
     */
    public void save(final String url, final Bitmap bitmap) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                String key = ImageUrlHasher.hash(url);
                File file = writeBitmap(key, bitmap);
                if (file != null && context != null) {
                    scanMediaFile(file);
                    showSavedToast(file);
                }
            }
        }.start();
    }

}
