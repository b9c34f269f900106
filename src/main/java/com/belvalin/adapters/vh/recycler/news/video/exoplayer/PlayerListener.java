package com.belvalin.adapters.vh.recycler.news.video.exoplayer;

import com.google.android.exoplayer2.e.l;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.g.g;
import com.google.android.exoplayer2.p;
import com.google.android.exoplayer2.q;
import com.google.android.exoplayer2.v;
import com.google.android.exoplayer2.w;
import com.belvalin.library.video.listener.base.ReferenceHolder;
import com.belvalin.utils.DebugLog;

/**
 * Holds the player view weakly. Every callback that reaches the view checks hasReference first, so
 * events after the view is gone are only logged.
 */
public class PlayerListener extends ReferenceHolder<Mp4ExoPlayerView> implements q.a_2, v.b_2 {

    public PlayerListener(Mp4ExoPlayerView playerView) {
        super(playerView);
    }

    /**
     * Empty overrides: these events need no handling here.
     */
    @Override
    public void a() {

    }

    @Override
    public void a(l trackGroups, g trackSelections) {

    }

    @Override
    public void c(boolean isLoading) {
        DebugLog.logError("ExoPlayer", "onLoadingChanged: " + isLoading);
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        DebugLog.logError("ExoPlayer", "### onPlayerStateChanged : playWhenReady = " + playWhenReady + ", playbackState = "
                + PlayerUtils.getStateName(playWhenReady, playbackState));
        if (hasReference()) {
            getReference().onStateChanged(PlayerUtils.getStateCode(getReference(), playWhenReady, playbackState));
        }
    }

    @Override
    public void a(e_2 error) {
        DebugLog.logError("ExoPlayer", "onPlayerError: ");
        if (hasReference()) {
            getReference().onPlayerError(error);
        }
    }

    @Override
    public void f() {
        DebugLog.logError("ExoPlayer", "onPositionDiscontinuity: ");
    }

    @Override
    public void a(p playbackParameters) {
        DebugLog.logError("ExoPlayer", "onPlaybackParametersChanged: ");
    }

    @Override
    public void a(w timeline, Object manifest) {
        DebugLog.logError("ExoPlayer", "onTimelineChanged: ");
    }


    /**
     * Only width and height reach the view; rotation and pixel ratio are dropped.
     */
    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (hasReference()) {
            getReference().setVideoSize(width, height);
        }
    }

}
