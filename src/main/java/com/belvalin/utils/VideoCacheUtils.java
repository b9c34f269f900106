package com.belvalin.utils;

import android.content.Context;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

/**
 * Clean-up of the video downloader's files.
 */
public final class VideoCacheUtils {

    private VideoCacheUtils() {
    }

    /**
     * Deletes the downloader's temporary file for the video saved at path.
     */
    public static void deleteTempFile(Context context, String path) {
        FileDownloadUtils.deleteTempFile(FileDownloadUtils.getTempPath(path));
    }
}
