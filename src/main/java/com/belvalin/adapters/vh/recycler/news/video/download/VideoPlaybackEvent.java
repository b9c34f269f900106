/*
 * EventBus message naming a video holder and its list position. resultCode is left 0 by create and
 * filled in by the poster, for example 256 after a completed download.
 */
package com.belvalin.adapters.vh.recycler.news.video.download;

import com.belvalin.adapters.vh.recycler.news.video.holder2.VideoViewHolder;

public class VideoPlaybackEvent {
    public VideoViewHolder video;

    public int resultCode;
    public int position;

    private VideoPlaybackEvent(final VideoViewHolder video, int position) {
        this.video = video;
        this.position = position;
    }

    public static VideoPlaybackEvent create(final VideoViewHolder video, int position) {
        return new VideoPlaybackEvent(video, position);
    }
}
