package com.google.android.exoplayer2;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see v for what the stand-in player does.
 * Playback parameters: b the speed, c the pitch.
 */
public final class p {

    public static final p DEFAULT = new p(1f, 1f);

    public final float b;
    public final float c;

    public p(float speed, float pitch) {
        this.b = speed;
        this.c = pitch;
    }
}
