package com.belvalin.cache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that holds strong references to a limited number of objects. Each time a object is accessed,
 * it is moved to the head of a queue. When a object is added to a full cache, the object at the end of
 * that queue is evicted and may become eligible for garbage collection.
 */
public class LruMemoryCache2 implements MemoryCache {
    /**
     * Access-ordered map (third constructor argument true): iteration runs from least to most
     * recently used, so the first entry is the next to evict.
     */
    private final LinkedHashMap<String, CacheEntry> entries;
    private final int maxSize;
    private int maxAge;

    /*
     * lateste trime time
     */
    private long lastTrimTime;
    /**
     * Size of this cache, in bytes.
     */
    private int size;

    /**
     * @param maxSize max size in bytes
     * @param maxAge  max time in milliseconds since last access before an entry counts as expired
     * @throws IllegalArgumentException if maxSize <= 0
     */
    public LruMemoryCache2(int maxSize, int maxAge) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        this.maxAge = maxAge;
        this.entries = new LinkedHashMap<String, CacheEntry>(0, 0.75f, true);
    }

    /**
     * Converts bytes to megabytes; e.g. 2097152 gives 2.0.
     */
    public static float bytesToMb(int value) {
        return ((float) value) * 1.0f / 1024 / 1024;
    }

    /**
     * Returns the size {@code Bitmap} in bytes.
     * <p/>
     * An entry's size must not change while it is in the cache.
     */
    private static int sizeOf(Bitmap value) {
        // A null bitmap counts as zero bytes; otherwise bytes per row times height, e.g. 400-byte
        // rows times 50 rows is 20000.
        if (value == null) return 0;
        return value.getRowBytes() * value.getHeight();
    }

    /**
     * Remove the eldest entries until the total of remaining entries is at or
     * below the requested size.
     *
     * @param maxSize the maximum size of the cache before returning. May be -1
     *                to evict even 0-sized elements.
     */
    private void trimToSize(int maxSize) {
        // The lock is taken once per evicted entry, so other threads may run between evictions.
        while (true) {
            synchronized (this) {
                // A negative size, or a nonzero size with no entries, means the sizes were counted
                // wrong.
                if (size < 0 || ((entries.isEmpty() && size != 0))) {
                    throw new IllegalStateException(getClass().getName()
                            + ".sizeOfBitmap() is reporting inconsistent results!");
                }

                if (size <= maxSize || entries.isEmpty()) {
                    break;
                }

                // The first entry in access order is the least recently used.
                Map.Entry<String, CacheEntry> toEvict = entries.entrySet().iterator().next();
                if (toEvict == null) {
                    break;
                }
                String key = toEvict.getKey();
                CacheEntry value = toEvict.getValue();
                entries.remove(key);
                size -= sizeOf(value.bitmap);

            }
        }
    }

    /**
     * Runs at most once every 10 seconds and only while size exceeds reservePercent of maxSize,
     * e.g. 8 MB at 0.5 gives 4 MB; it removes only expired entries and may leave size above that
     * reserve.
     */
    public synchronized void evictExpired(float reservePercent) {
        long now = System.currentTimeMillis();
        // lastTrimTime starts at 0, so the first call passes this check.
        if (now - lastTrimTime < 10000) {
            return;
        }
        // The timestamp is set before the checks below, so a call that removes nothing still
        // starts a new 10 second wait.
        lastTrimTime = now;
        if (size < 0 || ((entries.isEmpty() && size != 0))) {
            return;
        }
        int reserveSize = (int) (maxSize * reservePercent);
        boolean needRemove = size > reserveSize;
        if (needRemove && !entries.isEmpty()) {
            try {
                Iterator<Map.Entry<String, CacheEntry>> iterator = entries.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, CacheEntry> currentItem = iterator.next();
                    //only check expired,skip size evict
                    String key = currentItem.getKey();
                    CacheEntry value = currentItem.getValue();
                    if (value != null) {
                        // Age runs from the last get of the entry, not from when it was put.
                        boolean expired = value.isExpired(maxAge);
                        if (expired) {
                            iterator.remove();
                            size -= sizeOf(value.bitmap);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Clears the cache.
     */
    @Override
    public void clear() {
        trimToSize(-1); // -1 will evict 0-sized elements
    }


    /**
     * Returns the Bitmap for {@code key} if it exists in the cache. If a Bitmap
     * was returned, it is moved to the head of the queue. This returns null
     * if a {@code Bitmap} is not cached.
     */
    @Override
    public final Bitmap get(String key) {
        if (key == null) {
            return null;
        }

        synchronized (this) {
            // The map lookup moves the entry to the most recent end, and getBitmap resets its
            // expiry clock.
            CacheEntry entry = entries.get(key);
            return entry != null ? entry.getBitmap() : null;
        }
    }

    /**
     * Returns a copy of current mapped keys.
     */
    @Override
    public Collection<String> keys() {
        synchronized (this) {
            return new HashSet<String>(entries.keySet());
        }
    }

    /**
     * Caches {@code Bitmap} for {@code key}. The Bitmap is moved to the head of
     * the queue.
     */
    @Override
    public final boolean put(String key, Bitmap value) {
        if (key == null || value == null) {
            return false;
        }
        synchronized (this) {
            // The new size is added before the replaced entry's size is subtracted, so a replace
            // can briefly push size over maxSize.
            size += sizeOf(value);
            CacheEntry entry = new CacheEntry(value);
            CacheEntry previous = entries.put(key, entry);
            if (previous != null) {
                if (previous.bitmap != null) {
                    size -= sizeOf(previous.bitmap);
                }
            }
        }

        // Trimming runs outside the lock; a bitmap larger than maxSize is evicted at once,
        // including the one just put, yet put still returns true.
        trimToSize(maxSize);
        return true;
    }

    /**
     * Removes the entry for {@code key} if it exists.
     */
    @Override
    public final Bitmap remove(String key) {
        if (key == null) {
            return null;
        }

        Bitmap previous = null;
        synchronized (this) {
            CacheEntry removed = entries.remove(key);
            if (removed != null) {
                previous = removed.bitmap;
                size -= sizeOf(previous);
            }
        }

        return previous;
    }

    /**
     * Returns a string containing a concise, human-readable description of this
     * object.
     */
    @Override
    public final synchronized String toString() {
        return String.format("LruCache[maxSize=%d]", maxSize);
    }
}
