package com.google.android.exoplayer2.metadata.id3;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * An ID3 picture: its MIME type and description.
 */
public final class ApicFrame extends Id3Frame {
    public final String mimeType;
    public final String description;

    public ApicFrame(String mimeType, String description) {
        super("APIC");
        this.mimeType = mimeType;
        this.description = description;
    }
}
