package com.belvalin.ads.disk;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.Closeable;

/**
 * Stream helpers of the ad image cache.
 */
public final class IoUtils2 {

    private IoUtils2() {
    }

    /** Closes the stream, ignoring null and any error. */
    public static void closeQuietly(Closeable closeable) {
        IoUtils.closeSilently(closeable);
    }
}
