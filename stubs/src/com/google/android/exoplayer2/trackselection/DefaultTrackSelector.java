package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for part of the ExoPlayer media player under the ProGuard names the app calls (the
 * library is not served under them); see SimpleExoPlayer for what the stand-in player does.
 * The default track selector.
 */
public class DefaultTrackSelector extends MappingTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveFactory) {
    }
}
