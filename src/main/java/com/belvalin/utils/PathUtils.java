package com.belvalin.utils;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Where the app keeps its data files and its named cache folders.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * The app's private files folder, ending with a separator so a file name can be appended.
     */
    public static String getDataPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * A named folder in the app's cache (external when usable, else internal), created if needed.
     */
    public static File getDirectory(Context context, String name) {
        File dir = StorageUtils.getIndividualCacheDirectory(context, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
