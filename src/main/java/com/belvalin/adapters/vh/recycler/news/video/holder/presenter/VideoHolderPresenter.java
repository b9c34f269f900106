package com.belvalin.adapters.vh.recycler.news.video.holder.presenter;

import com.belvalin.adapters.vh.recycler.news.video.holder2.VideoViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.library.video.core.ref.WeakRefHolder;

/**
 * Holds the holder weakly; a result arriving after the holder is released is dropped.
 */
public class VideoHolderPresenter extends WeakRefHolder<VideoViewHolder> {

    public VideoHolderPresenter(VideoViewHolder videoViewHolder) {
        super(videoViewHolder);
    }

    public void forwardBind(NewsItem newsItem, int newsCount) {
        if (isAttached()) {
            getTarget().bindNews(newsItem, newsCount);
        }
    }
}
