package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * The player factory.
 */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
                                                    DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        return new SimpleExoPlayer(loadControl);
    }
}
