package com.previewlibrary.enitity;

import android.graphics.Rect;

/**
 * Stand-in for the image-preview library's image entry: the URL to show and the on-screen bounds
 * of the thumbnail the preview grows from.
 */
public class ImageViewInfo {

    final String url;
    final Rect bounds;

    public ImageViewInfo(String url, Rect bounds) {
        this.url = url;
        this.bounds = bounds;
    }

    public String getUrl() {
        return url;
    }

    public Rect getBounds() {
        return bounds;
    }
}
