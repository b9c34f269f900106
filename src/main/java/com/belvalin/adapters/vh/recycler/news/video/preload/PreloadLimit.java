package com.belvalin.adapters.vh.recycler.news.video.preload;

/**
 * PreloadFilter calls load once, in its constructor, before any isLimitReached check.
 */
public interface PreloadLimit {

    void load();

    boolean isLimitReached();

    /**
     * Counts one more preload against the limit.
     */
    void increase();

}
