/*
 * Video holder variant that uses player type 6. When the player detaches it resets the shared Mp4
 * player, and each bind sets the title's read state from the item and queues the item for
 * preloading.
 */
package com.belvalin.adapters.vh.recycler.news.video.holder2;

import android.view.View;

import com.belvalin.adapters.vh.recycler.news.video.preload.VideoPreloader;
import com.belvalin.beans.NewsItem;

public class DetailVideoViewHolder extends VideoViewHolder {

    public DetailVideoViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected int getPlayerType() {
        return 6;
    }

    @Override
    protected void onPlayerDetached() {
        playVideo();
    }

    @Override
    public void bind(int position, NewsItem newsItem) {
        super.bind(position, newsItem);
        setTitleReaded(newsItem.read);
        VideoPreloader.getInstance().preload(this.newsItem);
    }

    @Override
    public void activate(View v, int position) {
    }
}
