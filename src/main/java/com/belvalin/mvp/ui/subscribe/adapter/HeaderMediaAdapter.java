/*
 * Adds one header row at position 0 that shows the given media and shifts every news position by
 * headerCount. getItemViewType marks position 0 with the header type, createNewsViewHolder turns
 * that type into a MediaHolder, and getItem maps positions back to stored items.
 */
package com.belvalin.mvp.ui.subscribe.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.adapters.vh.recycler.news.media.MediaHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.res.R;

public class HeaderMediaAdapter extends NewsListAdapter {
    /**
     * Number of rows before the first news item; the item count and the index shift in getNewsItem
     * both use it.
     */
    private int headerCount = 1;
    private NewsMedia media;

    public HeaderMediaAdapter(NewsMedia media) {
        this.media = media;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + headerCount;
    }

    @Override
    public int getFooterCount() {
        return headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // Header view type; createNewsViewHolder checks for the same value 14.
            return 14;
        }
        return super.getItemViewType(position);
    }

    @Override
    public NewsViewHolder createNewsViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 14) {
            View headerView = inflateView(parent, R.layout.subscribe_list_header);
            return new MediaHolder(headerView, media);
        }
        return super.createNewsViewHolder(parent, viewType);
    }

    /**
     * Maps an adapter position to a stored item. With headerCount 1, index 0 is the header and
     * gives null, and index 3 gives stored item 2.
     */
    public NewsItem getNewsItem(int index) {
        if (index < headerCount) {
            return null;
        }
        return (NewsItem) super.getItem(index - headerCount);
    }

    @Override
    public NewsItem getItem(int position) {
        return getNewsItem(position);
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Goes through createNewsViewHolder so that the header type is built here as well.
        return createNewsViewHolder(viewGroup, viewType);
    }
}
