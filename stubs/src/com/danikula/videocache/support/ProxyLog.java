package com.danikula.videocache.support;

import android.util.Log;

/**
 * Stand-in for the video cache proxy's logger (an addition to AndroidVideoCache).
 */
public final class ProxyLog {

    private ProxyLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag == null || tag.isEmpty() ? "VideoProxy" : tag, message);
    }
}
