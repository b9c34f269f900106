package com.belvalin.adapters.vh.recycler.news.video.download;

import com.belvalin.adapters.vh.recycler.news.video.holder.VideoItemViewHolder;

public class VideoPlaybackEvent {
    public VideoItemViewHolder video;

    /**
     * Left 0 by create; posters set it, e.g. 256 on download completion.
     */
    public int resultCode;
    public int position;

    private VideoPlaybackEvent(final VideoItemViewHolder video, int position) {
        this.video = video;
        this.position = position;
    }

    /**
     * Factory for the event posted with a holder and its position.
     */
    public static VideoPlaybackEvent create(final VideoItemViewHolder video, int position) {
        return new VideoPlaybackEvent(video, position);
    }
}
