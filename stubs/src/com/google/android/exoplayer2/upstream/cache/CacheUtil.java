package com.google.android.exoplayer2.upstream.cache;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * Cache helpers.
 */
public final class CacheUtil {

    private CacheUtil() {
    }

    /**
     * Removes everything cached under key.
     */
    public static void remove(Cache cache, String key) {
        if (cache != null && key != null) {
            cache.remove(key);
        }
    }
}
