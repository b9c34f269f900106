/*
 * Turns ExoPlayer and video callbacks into calls on one Mp4ExoPlayerView. State changes become the
 * view's numeric state codes through PlayerUtils, errors are handed on and size changes resize the
 * view. The other events are only logged or ignored.
 */
package com.belvalin.adapters.vh.recycler.news.video.exoplayer;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.belvalin.library.video.listener.base.ReferenceHolder;
import com.belvalin.utils.DebugLog;

/**
 * Holds the player view weakly. Every callback that reaches the view checks hasReference first, so
 * events after the view is gone are only logged.
 */
public class PlayerListener extends ReferenceHolder<Mp4ExoPlayerView> implements Player.EventListener,
        SimpleExoPlayer.VideoListener {

    public PlayerListener(Mp4ExoPlayerView playerView) {
        super(playerView);
    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        DebugLog.logError("ExoPlayer", "onLoadingChanged: " + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The readable name comes from getStateName and the forwarded code from getStateCode. For
        // example, READY with playWhenReady false logs PAUSED and forwards 4.
        DebugLog.logError("ExoPlayer", "### onPlayerStateChanged : playWhenReady = " + playWhenReady + ", playbackState = "
                + PlayerUtils.getStateName(playWhenReady, playbackState));
        if (hasReference()) {
            // The view itself is passed to getStateCode because a buffering state maps to 5 or 1
            // depending on the view's current position.
            getReference().onStateChanged(PlayerUtils.getStateCode(getReference(), playWhenReady, playbackState));
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        DebugLog.logError("ExoPlayer", "onPlayerError: ");
        if (hasReference()) {
            // The exception is passed on unchanged; the log line only carries a fixed message.
            getReference().onPlayerError(error);
        }
    }

    @Override
    public void onPositionDiscontinuity() {
        DebugLog.logError("ExoPlayer", "onPositionDiscontinuity: ");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        DebugLog.logError("ExoPlayer", "onPlaybackParametersChanged: ");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        DebugLog.logError("ExoPlayer", "onTimelineChanged: ");
    }


    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (hasReference()) {
            // Only width and height are forwarded. Unapplied rotation and the pixel ratio are
            // dropped, so they have no effect on the view size.
            getReference().setVideoSize(width, height);
        }
    }

}
