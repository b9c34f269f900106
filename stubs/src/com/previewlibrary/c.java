package com.previewlibrary;

import android.widget.ImageView;

/**
 * Stand-in for the image-preview library's loader registry (no registry serves the library under
 * these names): the app registers the loader that shows an image URL in a view, and the preview
 * uses it.
 */
public final class c {

    /**
     * Shows the image at url in view.
     */
    public interface a_2 {
        void a(ImageView view, String url);
    }

    private static final c instance = new c();
    private a_2 loader;

    public static c a() {
        return instance;
    }

    public void a(a_2 loader) {
        this.loader = loader;
    }

    a_2 loader() {
        return loader;
    }
}
