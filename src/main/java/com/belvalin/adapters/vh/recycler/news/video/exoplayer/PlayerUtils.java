/*
 * Maps ExoPlayer playback states to the player view's integer state codes and to names for
 * logging. It also builds the HTTP user agent once for the data sources.
 */
package com.belvalin.adapters.vh.recycler.news.video.exoplayer;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;
import com.belvalin.app.BelvaLinApp;

public class PlayerUtils {

    /**
     * Empty means not yet computed; getUserAgent fills it on first use.
     */
    private static String userAgent = "";

    // maps a player playback state to the player view's state code
    public static int getStateCode(Mp4ExoPlayerView playerView, boolean playWhenReady, int playbackState) {
        // STATE_BUFFERING gives 5 when the view exists and has a position above zero, else 1. Any
        // other state than the four Player.STATE_* gives 0.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                if (playerView != null
                        && playerView.getCurrentPosition() > 0) {
                    return 5;
                } else {
                    return 1;
                }

            case Player.STATE_IDLE:
                return 0;
            case Player.STATE_READY:
                // READY splits on playWhenReady: 3 when playback should proceed and 4 when it is
                // held.
                return playWhenReady ? 3 : 4;
            case Player.STATE_ENDED:
                return 8;
        }
        return 0;
    }

    /**
     * Computed from the application context and package name on the first call, then returned from
     * the static field on later calls.
     */
    public static String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            Context context = BelvaLinApp.getInstance();
            userAgent = Util.getUserAgent(context, context.getPackageName());
        }
        return userAgent;
    }

    /**
     * Feeds the state log line in PlayerListener. A state outside the four known ones gives IDLE,
     * which differs from the STATE_IDLE name given to Player.STATE_IDLE.
     */
    public static String getStateName(boolean playWhenReady, int playbackState) {

        switch (playbackState) {
            case Player.STATE_BUFFERING:
                // BUFFERING is named by playWhenReady alone. For example, playWhenReady false
                // gives PREPARING, while getStateCode still returns 1 or 5 for the same state.
                if (playWhenReady) {
                    return "BUFFERING_PLAYING";
                } else {
                    return "PREPARING";
                }
            case Player.STATE_ENDED:
                return "COMPLETED";
            case Player.STATE_IDLE:
                return "STATE_IDLE";
            case Player.STATE_READY:
                if (playWhenReady) {
                    return "PLAYING";
                } else {
                    return "PAUSED";
                }
        }
        return "IDLE";
    }
}
