/*
 * Holds a bitmap with its last access time; getBitmap refreshes that time, and isExpired compares
 * the time since the last access against a limit in milliseconds.
 */
package com.belvalin.cache;

import android.graphics.Bitmap;

public class CacheEntry {

    Bitmap bitmap;
    /**
     * Set at construction, so an entry that is never read ages from the moment it was created.
     */
    private long lastAccess = System.currentTimeMillis();

    public CacheEntry(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    Bitmap getBitmap() {
        lastAccess = System.currentTimeMillis();
        return bitmap;
    }

    boolean isExpired(int maxAge) {
        long passed = System.currentTimeMillis() - lastAccess;
        // Exactly maxAge milliseconds since the last access still counts as fresh.
        return passed > maxAge;
    }
}
