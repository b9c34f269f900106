package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * The player's states (1 idle, 2 buffering, 3 ready, 4 ended) and its event listener.
 */
public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /**
     * Player events, delivered on the main thread.
     */
    interface EventListener {
        /** The timeline changed. */
        void onTimelineChanged(Timeline timeline, Object manifest);

        /** The tracks changed. */
        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        /** Loading started or stopped. */
        void onLoadingChanged(boolean isLoading);

        /** playWhenReady or the playback state changed. */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        /** Playback failed. */
        void onPlayerError(ExoPlaybackException error);

        /** The position jumped (a seek). */
        void onPositionDiscontinuity();

        /** The playback parameters changed. */
        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
    }
}
