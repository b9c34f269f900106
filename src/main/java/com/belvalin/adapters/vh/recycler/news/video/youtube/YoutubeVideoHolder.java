/*
 * Video list holder that drives playback through the shared YouTube player singleton. Setting up
 * the player listener initialises that singleton with the application instance and resets the MP4
 * player singleton. Preparing the view calls playUrl, the item's video source is reduced to a
 * YouTube id to serve as the video URL, and the cover sizes the player container to the screen
 * width.
 */
package com.belvalin.adapters.vh.recycler.news.video.youtube;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.vh.recycler.news.video.base.VideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.player.Mp4PlayerManager;
import com.belvalin.adapters.vh.recycler.news.video.player.VideoPlayerBase;
import com.belvalin.adapters.vh.recycler.news.video.player.YoutubePlayerManager;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.parse.news.NewsItemParser;
import com.belvalin.utils.DeviceInfo;

public class YoutubeVideoHolder extends VideoViewHolder {
    public YoutubeVideoHolder(View item) {
        super(item);
    }

    @Override
    public VideoPlayerBase getPlayerManager() {
        return YoutubePlayerManager.getInstance();
    }

    @Override
    protected void setupPlayerListener() {
        super.setupPlayerListener();
        YoutubePlayerManager.getInstance().init(BelvaLinApp.getInstance());
        Mp4PlayerManager.getInstance().reset();
    }

    @Override
    protected String getAnalyticsName() {
        return "ytb";
    }

    @Override
    protected void onPrepareView() {
        playUrl();
    }

    @Override
    protected boolean isAutoPlayAllowed() {
        // Auto-play needs both conditions: the player is in state 3 or reports a playing state,
        // and the base class also allows it.
        boolean playing = getPlayerManager().getPlayerState() == 3 || getPlayerManager().isPlayingState();
        return playing && super.isAutoPlayAllowed();
    }

    @Override
    public void playVideo() {
        // Nothing is started here: updateDuration stops the player, then recording is stopped.
        updateDuration();
        getPlayerManager().stopRecording();
    }

    @Override
    protected String getVideoUrl() {
        return NewsItemParser.getYoutubeId(newsItem.videoSource);
    }

    @Override
    protected void bindCover(ImageItem cover) {
        Point screenSize = DeviceInfo.getScreenSize(getContext());
        final ViewGroup.LayoutParams lp = playerContainerParent.getLayoutParams();
        lp.width = screenSize.x;
        lp.height = defaultVideoHeight;
        // Height follows the cover's aspect ratio at screen width. For example, a 640x360 cover on
        // a 1080 px screen gives 360*1080/640 = 607 px. Covers whose own height is over 400 px
        // lose a further 80 dp. With no cover or a zero dimension, the default video height is
        // kept.
        if (cover != null && cover.height != 0 && cover.width != 0) {
            int coverHeight = cover.height * screenSize.x / cover.width;
            if (cover.height > 400) {
                coverHeight = coverHeight - DeviceInfo.dpToPx(getContext(), 80.0F);
            }
            lp.height = coverHeight;
        }
        playerContainerParent.setLayoutParams(lp);
    }

    public void updateDuration() {
        getPlayerManager().stopPlayer();
    }
}
