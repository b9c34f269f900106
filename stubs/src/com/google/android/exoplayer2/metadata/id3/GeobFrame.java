package com.google.android.exoplayer2.metadata.id3;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * An ID3 encapsulated object: its MIME type, file name and description.
 */
public final class GeobFrame extends Id3Frame {
    public final String mimeType;
    public final String filename;
    public final String description;

    public GeobFrame(String mimeType, String filename, String description) {
        super("GEOB");
        this.mimeType = mimeType;
        this.filename = filename;
        this.description = description;
    }
}
