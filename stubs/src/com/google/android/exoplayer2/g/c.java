package com.google.android.exoplayer2.g;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see SimpleExoPlayer for what the stand-in player does.
 * The default track selector.
 */
public class c extends e {

    public c(com.google.android.exoplayer2.g.a_2.a_3 adaptiveFactory) {
    }
}
