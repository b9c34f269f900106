package com.google.android.exoplayer2.metadata.id3;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * An ID3 frame with its owner.
 */
public final class PrivFrame extends Id3Frame {
    public final String owner;

    public PrivFrame(String id, String owner) {
        super(id);
        this.owner = owner;
    }
}
