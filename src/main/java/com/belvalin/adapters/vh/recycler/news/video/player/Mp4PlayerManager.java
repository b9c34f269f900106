/*
 * Singleton VideoPlayerBase that plays through an Mp4ExoPlayerView and counts states 5 and 6 as
 * playing, besides the states the base class counts.
 */
package com.belvalin.adapters.vh.recycler.news.video.player;

import android.content.Context;

import com.belvalin.adapters.vh.recycler.news.video.exoplayer.Mp4ExoPlayerView;
import com.belvalin.library.video.DogPlayerView;

public class Mp4PlayerManager extends VideoPlayerBase {
    private static final Mp4PlayerManager instance = new Mp4PlayerManager();

    public static Mp4PlayerManager getInstance() {
        return instance;
    }

    @Override
    DogPlayerView createPlayerView(Context context) {
        return new Mp4ExoPlayerView(context);
    }

    @Override
    public boolean isPlayingState() {
        return state == 5 || state == 6
                || super.isPlayingState();
    }
}
