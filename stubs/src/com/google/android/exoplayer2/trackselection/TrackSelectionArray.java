package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * The selections of all renderers: get(r) renderer r's selection, or null.
 */
public final class TrackSelectionArray {

    private final TrackSelection[] selections;

    public TrackSelectionArray(TrackSelection... selections) {
        this.selections = selections;
    }

    public TrackSelection get(int renderer) {
        return renderer < selections.length ? selections[renderer] : null;
    }
}
