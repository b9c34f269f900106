package com.google.android.exoplayer2;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see SimpleExoPlayer for what the stand-in player does.
 * The player factory.
 */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory, com.google.android.exoplayer2.g.c trackSelector,
                                                    DefaultLoadControl loadControl) {
        return new SimpleExoPlayer(loadControl);
    }
}
