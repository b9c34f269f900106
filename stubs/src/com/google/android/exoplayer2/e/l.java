package com.google.android.exoplayer2.e;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see SimpleExoPlayer for what the stand-in player does.
 * The track groups of a source: b how many, a(i) group i.
 */
public final class l {

    public static final l EMPTY = new l();

    public final int b;
    private final k[] groups;

    public l(k... groups) {
        this.groups = groups;
        this.b = groups.length;
    }

    public k a(int index) {
        return groups[index];
    }
}
