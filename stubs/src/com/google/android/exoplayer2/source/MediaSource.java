package com.google.android.exoplayer2.source;

import java.io.IOException;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * A media source: the player reads its bytes from the start through load().
 */
public interface MediaSource {

    /**
     * Told of each block of bytes read; returning false stops the load.
     */
    interface Progress {
        boolean onData(byte[] data, int length, long loaded, long total);
    }

    /**
     * Reads the media from the start, on the calling thread, until the end or until progress
     * returns false.
     */
    void load(Progress progress) throws IOException;
}
