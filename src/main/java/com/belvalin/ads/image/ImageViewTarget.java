/*
 * Shows a loaded bitmap in an ImageView held through a weak reference, so a pending image load
 * does not keep the view reachable. If the view has already been collected, the bitmap is simply
 * not shown.
 */
package com.belvalin.ads.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.belvalin.ads.callback.BitmapListener;

import java.lang.ref.WeakReference;

public class ImageViewTarget<T extends ImageView> implements BitmapListener {
    protected final WeakReference<T> view;

    public ImageViewTarget(T view) {
        this.view = new WeakReference<T>(view);
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (view != null && view.get() != null) {
            view.get().setImageBitmap(bitmap);
        }
    }
}
