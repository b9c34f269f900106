package com.google.android.exoplayer2.metadata.id3;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * An ID3 comment: its language and description.
 */
public final class CommentFrame extends Id3Frame {
    public final String language;
    public final String description;

    public CommentFrame(String language, String description) {
        super("COMM");
        this.language = language;
        this.description = description;
    }
}
