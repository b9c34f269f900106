package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * The default track selector.
 */
public class DefaultTrackSelector extends MappingTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveFactory) {
    }
}
