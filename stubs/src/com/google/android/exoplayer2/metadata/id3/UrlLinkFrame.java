package com.google.android.exoplayer2.metadata.id3;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * An ID3 frame with its url.
 */
public final class UrlLinkFrame extends Id3Frame {
    public final String url;

    public UrlLinkFrame(String id, String url) {
        super(id);
        this.url = url;
    }
}
