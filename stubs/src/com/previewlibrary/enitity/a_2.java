package com.previewlibrary.enitity;

import android.graphics.Bitmap;

/**
 * Stand-in for the image-preview library's sticky "image ready" event: the app posts it with the
 * bitmap already on screen before the preview opens, and the preview shows that bitmap until the
 * loader has the full image.
 */
public class a_2 {

    public final String newsId;
    public final String localPath;
    public Bitmap a;

    public a_2(String newsId, String localPath) {
        this.newsId = newsId;
        this.localPath = localPath;
    }
}
