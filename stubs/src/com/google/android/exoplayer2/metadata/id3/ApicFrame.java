package com.google.android.exoplayer2.metadata.id3;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see SimpleExoPlayer for what the stand-in player does.
 * An ID3 picture: a MIME type, b description.
 */
public final class ApicFrame extends Id3Frame {
    public final String a;
    public final String b;

    public ApicFrame(String mimeType, String description) {
        super("APIC");
        this.a = mimeType;
        this.b = description;
    }
}
