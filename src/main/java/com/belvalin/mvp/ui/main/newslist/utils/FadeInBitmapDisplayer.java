/*
 * Image loader displayer that sets the loaded bitmap and then, only for the load sources enabled
 * in the constructor, fades the view in with a linear alpha animation. The static fadeIn helper
 * can also be used on any view directly.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class FadeInBitmapDisplayer implements BitmapDisplayer {
    /**
     * Animates only images fetched from the network; disk and memory cache hits appear at once.
     */
    public FadeInBitmapDisplayer(int durationMillis) {
        this(durationMillis, true, false, false);
    }

    public FadeInBitmapDisplayer(int durationMillis, boolean animateFromNetwork,
                                 boolean animateFromDisk, boolean animateFromMemory) {
        this.durationMillis = durationMillis;
        this.animateFromNetwork = animateFromNetwork;
        this.animateFromDisk = animateFromDisk;
        this.animateFromMemory = animateFromMemory;
    }

    private final int durationMillis;

    private final boolean animateFromNetwork;
    private final boolean animateFromDisk;
    private final boolean animateFromMemory;

    public static void fadeIn(View imageView, int durationMillis) {
        if(imageView == null)return;
        // Starts at 0.6 alpha rather than 0, so the image is never fully hidden during the fade.
        AlphaAnimation fadeImage = new AlphaAnimation(0.6f, 1);
        fadeImage.setDuration(durationMillis);
        fadeImage.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(fadeImage);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // The bitmap is always set first; the animation is only an extra step.
        imageAware.setImageBitmap(bitmap);
        if ((animateFromNetwork && loadedFrom == LoadedFrom.NETWORK)
                || (animateFromDisk && loadedFrom == LoadedFrom.DISC_CACHE)
                || (animateFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE)) {
            fadeIn(imageAware.getWrappedView(), durationMillis);
        }
    }
}
