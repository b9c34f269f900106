package com.google.android.exoplayer2;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see v for what the stand-in player does.
 * The player factory.
 */
public final class g_2 {

    private g_2() {
    }

    public static v a(d_2 renderersFactory, com.google.android.exoplayer2.g.c trackSelector, c_2 loadControl) {
        return new v(loadControl);
    }
}
