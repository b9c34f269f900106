/*
 * Relays a URL-check result to a video holder. forwardBind calls bindNews only while the holder
 * reference is still held, so late results for a gone holder are dropped.
 */
package com.belvalin.adapters.vh.recycler.news.video.holder.presenter;

import com.belvalin.adapters.vh.recycler.news.video.holder2.VideoViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.library.video.listener.base.ReferenceHolder;

public class VideoHolderPresenter extends ReferenceHolder<VideoViewHolder> {

    public VideoHolderPresenter(VideoViewHolder videoViewHolder) {
        super(videoViewHolder);
    }

    public void forwardBind(NewsItem newsItem, int newsCount) {
        if (hasReference()) {
            getReference().bindNews(newsItem, newsCount);
        }
    }
}
