package com.belvalin.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.belvalin.utils.image.ShareImageRenderer;

import java.io.File;

/**
 * Holds the image of the latest image share, written to the share folder as a JPEG file that
 * share targets can open.
 */
public final class ShareManager {

    private static final String SHARE_FILE_KEY = "share_content";

    private static ShareManager instance;

    private File shareImageFile;

    private ShareManager() {
    }

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * Writes the bitmap to the share file; when writing fails the share file is null. The share
     * targets take their text from the caller, so title and text are not kept.
     */
    public void setShareContent(Context context, String title, String text, Bitmap bitmap) {
        File file = ShareImageRenderer.getShareFile(context, SHARE_FILE_KEY);
        String path = ShareImageRenderer.saveJpeg(bitmap, file.getAbsolutePath(), 90);
        shareImageFile = path.isEmpty() ? null : file;
    }

    public File getShareImageFile() {
        return shareImageFile;
    }
}
