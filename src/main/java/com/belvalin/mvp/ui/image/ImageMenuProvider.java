package com.belvalin.mvp.ui.image;

import android.content.Context;

import com.belvalin.res.R;
import com.belvalin.utils.image.ShareImageRenderer;
import com.simple.imagebrowser.ImageBrowserDialog;
import com.simple.imagebrowser.util.ImageUrlHasher;

import java.io.File;

/**
 * Supplies the labels and icons that the image browser dialog shows for its share and save
 * buttons, and reports whether an image was already saved. isSaved hashes the URL and checks
 * whether the share file for that hash exists on disk, which picks between the download and
 * downloaded icons.
 */
public class ImageMenuProvider implements ImageBrowserDialog.ButtonProvider {
    private final Context context;

    public ImageMenuProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getShareText() {
        return context.getString(R.string.share);
    }

    @Override
    public boolean isSaved(String url) {
        final File file = ShareImageRenderer.getShareFile(context, ImageUrlHasher.hash(url));
        // A null file counts as not saved.
        return file != null && file.exists();
    }

    @Override
    public int getShareIconRes() {
        return R.drawable.home_icon_share_default;
    }

    @Override
    public int getSaveIconRes() {
        return R.drawable.image_download;
    }

    @Override
    public int getSavedIconRes() {
        return R.drawable.image_downloaded;
    }

    @Override
    public String getSaveText() {
        return context.getString(R.string.download);
    }
}
