package com.google.android.exoplayer2.metadata.id3;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see SimpleExoPlayer for what the stand-in player does.
 * An ID3 encapsulated object: a MIME type, b file name, c description.
 */
public final class GeobFrame extends Id3Frame {
    public final String a;
    public final String b;
    public final String c;

    public GeobFrame(String mimeType, String filename, String description) {
        super("GEOB");
        this.a = mimeType;
        this.b = filename;
        this.c = description;
    }
}
