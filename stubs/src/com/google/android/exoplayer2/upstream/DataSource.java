package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * A data source: open at a position, read, close.
 */
public interface DataSource {

    /**
     * Makes data sources.
     */
    interface Factory {
        DataSource createDataSource();
    }

    /**
     * Opens uri at position; key names the bytes in a cache (null: the URI).
     *
     * @return the length of the whole resource, or -1 when unknown
     */
    long open(Uri uri, long position, String key) throws IOException;

    /**
     * @return the number of bytes read, or -1 at the end
     */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close();
}
