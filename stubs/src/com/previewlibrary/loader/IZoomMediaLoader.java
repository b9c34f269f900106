package com.previewlibrary.loader;

import android.widget.ImageView;

/**
 * Stand-in for the image-preview library's image loader, which the app registers with
 * ZoomMediaLoader.init: shows the image at url in view.
 */
public interface IZoomMediaLoader {
    void displayImage(ImageView view, String url);
}
