package com.belvalin.app;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.previewlibrary.loader.IZoomMediaLoader;

import java.io.File;

/**
 * The app's one entry to the image loader (Universal Image Loader, set up by BelvaLinApp): shows
 * images in views, loads bitmaps, and reads and clears the caches. It is also the image preview's
 * loader.
 */
public final class ImageDisplayer implements IZoomMediaLoader {
    private static final ImageDisplayer instance = new ImageDisplayer();

    private ImageDisplayer() {
    }

    public static ImageDisplayer getInstance() {
        return instance;
    }

    /** True when the view's tag still names this image: a recycled view has moved on otherwise. */
    public static boolean isViewTagMatching(View view, String key) {
        return view != null && key != null && key.equals(view.getTag());
    }

    public void show(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view);
    }

    public void show(String url, ImageView view, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, view, options);
    }

    public void showWithOptions(String url, ImageView view, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, view, options);
    }

    public void showWithListener(String url, ImageView view, DisplayImageOptions options,
                                 ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, view, options, listener);
    }

    public void loadBitmap(String url, DisplayImageOptions options, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(url, options, listener);
    }

    public void loadImage(String url, ImageSize size, DisplayImageOptions options,
                          ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(url, size, options, listener);
    }

    /** The image's file in the disk cache, or null when it is not cached. */
    public File getCachedFile(String url) {
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        return file != null && file.exists() ? file : null;
    }

    /** The image preview's loader call: shows the image in the view. */
    @Override
    public void displayImage(ImageView view, String url) {
        show(url, view);
    }

    public void clearMemory() {
        ImageLoader.getInstance().clearMemoryCache();
    }
}
