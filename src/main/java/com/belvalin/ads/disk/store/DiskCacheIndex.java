package com.belvalin.ads.disk.store;

import com.belvalin.ads.hash.Hasher;
import com.belvalin.ads.hash.Md5Hasher;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The on-disk store of the ad images: one file per key, named by the key's hash, kept under a
 * size limit with the least recently used files dropped first (universal-image-loader's
 * LruDiskCache keeps the journal).
 */
public final class DiskCacheIndex {

    private final LruDiskCache store;

    public DiskCacheIndex(File directory, long maxSize) throws IOException {
        final Hasher hasher = new Md5Hasher();
        store = new LruDiskCache(directory, new FileNameGenerator() {
            @Override
            public String generate(String key) {
                return hasher.hash(key);
            }
        }, maxSize);
    }

    /** The snapshot of the key's file, or null when it is not stored. */
    public CacheSnapshot get(String key) {
        File file = store.get(key);
        return file != null && file.exists() ? new CacheSnapshot(file) : null;
    }

    /** Stores the stream's bytes under the key and returns their snapshot (null if not saved). */
    public CacheSnapshot put(String key, InputStream in) throws IOException {
        return store.save(key, in, null) ? get(key) : null;
    }

    public void remove(String key) {
        store.remove(key);
    }

    /**
     * One stored entry. Its only value (index 0) is the file; close() closes the stream it gave.
     */
    public static final class CacheSnapshot implements Closeable {
        private final File file;
        private InputStream stream;

        CacheSnapshot(File file) {
            this.file = file;
        }

        public InputStream getInputStream(int index) throws IOException {
            stream = new FileInputStream(file);
            return stream;
        }

        @Override
        public void close() {
            SnapshotCloser.closeStream(stream);
        }
    }
}
