/*
 * Closes disk-cache snapshots and streams through IoUtils2.closeQuietly, so a failing close is
 * swallowed.
 */
package com.belvalin.ads.disk.store;

import com.belvalin.ads.disk.IoUtils2;

import java.io.Closeable;

/**
 * Closes disk-cache snapshots without throwing; null is ignored.
 */
public final class SnapshotCloser {

    private SnapshotCloser() {
    }

    public static void close(DiskCacheIndex.CacheSnapshot snapshot) {
        // Closing a snapshot closes the stream it last opened.
        closeStream(snapshot);
    }

    static void closeStream(Closeable closeable) {
        IoUtils2.closeQuietly(closeable);
    }
}
