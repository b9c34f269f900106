/*
 * A BitmapListener that does nothing, for callers that must pass a listener but ignore both
 * events.
 */
package com.belvalin.ads.callback;

import android.graphics.Bitmap;

public class EmptyBitmapListener implements BitmapListener {
    @Override
    public void onLoadStart() {

    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {

    }
}
