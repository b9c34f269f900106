package com.previewlibrary.enitity;

import android.graphics.Bitmap;

/**
 * Stand-in for the image-preview library's sticky "image ready" event: the app posts it with the
 * bitmap already on screen before the preview opens, and the preview shows that bitmap until the
 * loader has the full image.
 */
public class PreviewImageEvent {

    public final String newsId;
    public final String localPath;
    public Bitmap bitmap;

    public PreviewImageEvent(String newsId, String localPath) {
        this.newsId = newsId;
        this.localPath = localPath;
    }
}
