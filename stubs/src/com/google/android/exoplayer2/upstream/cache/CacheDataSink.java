package com.google.android.exoplayer2.upstream.cache;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * Writes the bytes a cache data source reads from upstream into the cache, appending to what the
 * key already holds.
 */
public final class CacheDataSink {

    private final Cache cache;
    private final long maxCacheFileSize;
    private RandomAccessFile file;
    private String key;
    private long written;

    public CacheDataSink(Cache cache, long maxCacheFileSize) {
        this.cache = cache;
        this.maxCacheFileSize = maxCacheFileSize;
    }

    /**
     * Starts appending to key; only a write that continues the cached bytes is taken.
     */
    boolean open(String key, long position) {
        if (position != cache.cachedLength(key)) {
            return false;
        }
        try {
            this.key = key;
            file = new RandomAccessFile(cache.file(key), "rw");
            file.seek(position);
            written = 0;
            return true;
        } catch (IOException e) {
            file = null;
            return false;
        }
    }

    void write(byte[] buffer, int offset, int length) {
        if (file == null || written + length > maxCacheFileSize) {
            return;
        }
        try {
            file.write(buffer, offset, length);
            written += length;
        } catch (IOException e) {
            close();
        }
    }

    void close() {
        if (file == null) {
            return;
        }
        try {
            file.close();
        } catch (IOException ignored) {
        }
        file = null;
        cache.committed(key);
    }
}
