package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * A media cache: per key, the bytes from position 0 on, as far as they have been read.
 */
public interface Cache {

    /**
     * @return whether the bytes position..position+length-1 of key are cached
     */
    boolean isCached(String key, long position, long length);

    File file(String key);

    long cachedLength(String key);

    /**
     * @return the whole resource's length as last seen, or -1
     */
    long contentLength(String key);

    void setContentLength(String key, long length);

    void remove(String key);

    /**
     * Called after bytes were added, so the evictor can keep the cache in bounds.
     */
    void committed(String key);
}
