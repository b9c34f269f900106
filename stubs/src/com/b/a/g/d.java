package com.b.a.g;

import android.util.Log;

/**
 * Stand-in for the video cache proxy's logger.
 */
public final class d {

    private d() {
    }

    public static void a(String tag, String message) {
        Log.d(tag == null || tag.isEmpty() ? "VideoProxy" : tag, message);
    }
}
