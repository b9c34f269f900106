package com.google.android.exoplayer2.h.a;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see SimpleExoPlayer for what the stand-in player does.
 * Cache helpers.
 */
public final class f {

    private f() {
    }

    /**
     * Removes everything cached under key.
     */
    public static void a(a_2 cache, String key) {
        if (cache != null && key != null) {
            cache.remove(key);
        }
    }
}
