package com.google.android.exoplayer2.metadata.id3;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see SimpleExoPlayer for what the stand-in player does.
 * An ID3 comment: a language, b description.
 */
public final class CommentFrame extends Id3Frame {
    public final String a;
    public final String b;

    public CommentFrame(String language, String description) {
        super("COMM");
        this.a = language;
        this.b = description;
    }
}
