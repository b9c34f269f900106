/*
 * A process-wide LRU memory cache of decoded bitmaps, created lazily with double-checked locking.
 * It implements Volley's ImageCache, so Volley loaders and AsyncImageLoader can share the same
 * store.
 */
package com.belvalin.imagecache;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public final class BitmapMemoryCache implements ImageLoader.ImageCache {

    private LruMemoryCache cache;

    private static volatile BitmapMemoryCache instance;

    private BitmapMemoryCache() {
        // The limit is 10 * 1024 * 1024 = 10,485,760, the budget the LRU evicts against.
        cache = new LruMemoryCache(10 * 1024 * 1024);
    }

    public static BitmapMemoryCache getInstance() {
        if (instance == null) {
            synchronized (BitmapMemoryCache.class) {
                if (instance == null) {
                    instance = new BitmapMemoryCache();

                }
            }
        }

        return instance;
    }

    @Override
    public Bitmap getBitmap(String cacheKey) {

        // A null or empty key is a miss that never reaches the cache.
        if (TextUtils.isEmpty(cacheKey)) {
            return null;
        }

        return cache.get(cacheKey);
    }

    @Override
    public void putBitmap(String cacheKey, Bitmap bitmap) {
        cache.put(cacheKey, bitmap);
    }
}
