package com.google.android.exoplayer2.e;

import com.google.android.exoplayer2.Format;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see SimpleExoPlayer for what the stand-in player does.
 * A group of tracks: a how many, a(i) the format of track i.
 */
public final class k {

    public final int a;
    private final Format[] formats;

    public k(Format... formats) {
        this.formats = formats;
        this.a = formats.length;
    }

    public Format a(int index) {
        return formats[index];
    }
}
