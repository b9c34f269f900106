/*
 * YouTube video holder that uses a VideoNewsActionBar as its action delegate, reports player type
 * 6, and marks the title with the item's read flag when bound.
 */
package com.belvalin.adapters.vh.recycler.news.video.youtube;

import android.view.View;

import com.belvalin.adapters.action.NewsActionBar;
import com.belvalin.adapters.action.VideoNewsActionBar;
import com.belvalin.beans.NewsItem;

public class YoutubeItemHolder extends YoutubeVideoHolder {
    public YoutubeItemHolder(View item) {
        super(item);
    }

    @Override
    protected NewsActionBar createDelegate() {
        return new VideoNewsActionBar(itemView);
    }

    @Override
    protected int getPlayerType() {
        return 6;
    }

    @Override
    public void bind(int position, NewsItem item) {
        super.bind(position, item);
        // Applied after super.bind, so it takes effect once the base binding has finished.
        setTitleReaded(item.read);
    }

    @Override
    public void activate(View cover, int pos) {

    }
}
