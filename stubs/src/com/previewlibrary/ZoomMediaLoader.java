package com.previewlibrary;

import com.previewlibrary.loader.IZoomMediaLoader;

/**
 * Stand-in for the image-preview library's loader registry (no registry serves the library): the
 * app registers the loader that shows an image URL in a view, and the preview uses it.
 */
public final class ZoomMediaLoader {

    private static final ZoomMediaLoader instance = new ZoomMediaLoader();
    private IZoomMediaLoader loader;

    public static ZoomMediaLoader getInstance() {
        return instance;
    }

    public void init(IZoomMediaLoader loader) {
        this.loader = loader;
    }

    IZoomMediaLoader loader() {
        return loader;
    }
}
