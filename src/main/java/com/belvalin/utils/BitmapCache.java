/*
 * Holds three placeholder bitmaps decoded from drawable resources and hands them out in rotation
 * by position. getBitmap loads them lazily on first use, and recycleAll frees and clears them, so
 * the next getBitmap decodes them again.
 */
package com.belvalin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.res.R;

public final class BitmapCache {

    private static final SparseArray<Bitmap> bitmaps = new SparseArray<>();
    /**
     * Shared decode options, also handed out by getDecodeOptions; RGB_565 stores two bytes per
     * pixel and has no alpha channel.
     */
    private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    public static Bitmap getBitmap(int position) {
        loadPlaceholders();
        // Cycles through the three entries: position 7 gives 7 % 3 = 1, the second placeholder.
        // position must be non-negative for the index to stay in 0..2.
        int index = position % bitmaps.size();
        return bitmaps.valueAt(index);
    }

    public static void loadPlaceholders() {
        if (bitmaps.size() == 0) {
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            for (int i = 0; i < 3; i++) {
                int resId = R.drawable.imageloading_color_2;
                switch (i) {
                    case 0:
                        resId = R.drawable.imageloading_color_1;
                        break;
                    case 1:
                        resId = R.drawable.imageloading_color_2;
                        break;
                    case 2:
                        resId = R.drawable.imageloading_color_3;
                        break;
                }
                final Bitmap bmp = BitmapFactory.decodeResource(BelvaLinApp.getInstance().getResources(), resId, decodeOptions);
                bitmaps.put(i, bmp);
            }
        }
    }

    public static void recycleAll() {
        try {
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap b = bitmaps.get(i);
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            bitmaps.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static BitmapFactory.Options getDecodeOptions() {
        return decodeOptions;
    }
}
