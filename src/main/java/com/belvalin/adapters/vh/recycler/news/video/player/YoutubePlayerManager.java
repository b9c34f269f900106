package com.belvalin.adapters.vh.recycler.news.video.player;

import android.content.Context;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.library.video.DogPlayerView;
import com.belvalin.library.video.iframe.youtube.IFramePlayerView;

public class YoutubePlayerManager extends VideoPlayerBase {
    private static final YoutubePlayerManager instance = new YoutubePlayerManager();

    public static YoutubePlayerManager getInstance() {
        return instance;
    }

    @Override
    public void loadVideo(String url) {
        // Creates the view on first use with the application context, so callers need not call
        // init.
        if (playerView == null) {
            init(BelvaLinApp.getInstance());
        }

        super.loadVideo(url);
    }

    @Override
    DogPlayerView createPlayerView(Context context) {
        return IFramePlayerView.create(context);
    }

    @Override
    public boolean isPlayingState() {
        // An inactive iframe view counts as playing whatever the state. The cast relies on
        // createPlayerView; before init there is no view.
        return playerView != null && !((IFramePlayerView) playerView).active || super.isPlayingState();
    }
}
