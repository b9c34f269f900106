package com.belvalin.ads.disk;

import android.content.Context;
import android.util.Log;

import com.belvalin.ads.disk.store.DiskCacheIndex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The ad images' disk cache. init opens the store (in the app's cache folder) on its own thread;
 * once it is ready, the lock given at construction is notified, so that loaders waiting on it go
 * on. Before then, or if the store could not be opened, lookups find nothing.
 */
public final class DiskCache {

    private static final long MAX_SIZE = 20L * 1024 * 1024;

    private final Object lock;
    private volatile DiskCacheIndex index;
    private volatile boolean ready;

    public DiskCache(Object lock) {
        this.lock = lock;
    }

    public void init(final Context context) {
        new Thread("ad-disk-cache") {
            @Override
            public void run() {
                try {
                    index = new DiskCacheIndex(new File(context.getCacheDir(), "ad_images"), MAX_SIZE);
                } catch (IOException e) {
                    Log.e("DiskCache", "cannot open the ad image cache: " + e);
                }
                synchronized (lock) {
                    ready = true;
                    lock.notifyAll();
                }
            }
        }.start();
    }

    public boolean isReady() {
        return ready;
    }

    public DiskCacheIndex.CacheSnapshot get(String key) {
        DiskCacheIndex current = index;
        return current == null ? null : current.get(key);
    }

    public DiskCacheIndex.CacheSnapshot put(String key, InputStream in) throws IOException {
        DiskCacheIndex current = index;
        return current == null ? null : current.put(key, in);
    }

    public void remove(String key) {
        DiskCacheIndex current = index;
        if (current != null) {
            current.remove(key);
        }
    }
}
