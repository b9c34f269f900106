/*
 * Callback for an image load, notified once when loading begins and again with the bitmap.
 */
package com.belvalin.ads.callback;

import android.graphics.Bitmap;

public interface BitmapListener {

    void onLoadStart();

    void onBitmapLoaded(Bitmap bitmap);

}
