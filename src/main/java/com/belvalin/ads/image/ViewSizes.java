package com.belvalin.ads.image;

import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The size an image view wants its bitmap decoded to: its measured size, else the fixed size of
 * its layout parameters, else 0 (no limit).
 */
public final class ViewSizes {

    private ViewSizes() {
    }

    public static int getWidth(ImageView view) {
        if (view == null) {
            return 0;
        }
        int width = view.getWidth();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (width <= 0 && params != null && params.width > 0) {
            width = params.width;
        }
        return Math.max(width, 0);
    }

    public static int getHeight(ImageView view) {
        if (view == null) {
            return 0;
        }
        int height = view.getHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (height <= 0 && params != null && params.height > 0) {
            height = params.height;
        }
        return Math.max(height, 0);
    }
}
