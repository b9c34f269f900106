package com.google.android.exoplayer2.metadata;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * Timed metadata: length() how many entries, get(i) entry i.
 */
public final class Metadata {

    /**
     * One metadata entry.
     */
    public interface Entry {
    }

    private final Entry[] entries;

    public Metadata(Entry... entries) {
        this.entries = entries;
    }

    public int length() {
        return entries.length;
    }

    public Entry get(int index) {
        return entries[index];
    }
}
