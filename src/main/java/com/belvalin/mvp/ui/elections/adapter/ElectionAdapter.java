/*
 * Extends the news list adapter so that, once candidates are set, position 0 becomes an election
 * header row and every news row shifts down by one. getFooterCount returns 1 when there is at
 * least one candidate and 0 otherwise, and getItemCount, getItemViewType and getNewsItem all use
 * it as the offset. createNewsViewHolder builds the header holder for view type 34, and bindItem
 * pushes the current candidates into it on each bind.
 */
package com.belvalin.mvp.ui.elections.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.ScoredItem;
import com.belvalin.res.R;

import java.util.ArrayList;
import java.util.List;

public class ElectionAdapter extends NewsListAdapter {
    List<ScoredItem> candidates = new ArrayList<>();

    @Override
    public int getItemCount() {
        // The extra slot from getFooterCount is the header, so 5 news items plus any candidates
        // give a count of 6.
        return items.size() + getFooterCount();
    }

    @Override
    public NewsViewHolder createNewsViewHolder(ViewGroup parent, int viewTpe) {
        // 34 is the view type of the election header
        if (viewTpe == 34) {
            View view = inflateView(parent, R.layout.up_elections_header_layout);
            // The holder gets the candidates as they are now; bindItem refreshes them on every
            // bind.
            return new ElectionViewHolder(view,candidates);
        }
        return super.createNewsViewHolder(parent, viewTpe);
    }

    @Override
    protected void bindItem(NewsViewHolder holder, int position, NewsItem newsItem) {
        if (holder instanceof ElectionViewHolder) {
            ((ElectionViewHolder) holder).updateCandidates(candidates);
        }
        super.bindItem(holder, position, newsItem);
    }

    @Override
    public int getFooterCount() {
        if(candidates.size()>0) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets the header type, and only while candidates exist; with none,
        // position 0 is an ordinary news row.
        if (position == 0 && getFooterCount() > 0) {
            return 34;
        }
        return super.getItemViewType(position);
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewsViewHolder(parent,viewType);
    }

    public void setCandidates(List<ScoredItem> candidates) {
        // Copying into the adapter's own list means later changes to the caller's list do not leak
        // in; the full notify lets the header appear or vanish as the count moves between 0 and 1.
        this.candidates.clear();
        this.candidates.addAll(candidates);
        notifyDataSetChanged();
    }

    public NewsItem getNewsItem(int position) {
        // Returns null for the header row; otherwise removes the offset, so with candidates
        // present position 3 maps to the superclass item at 2.
        if (position < getFooterCount()) {
            return null;
        }
        return (NewsItem) super.getItem(position - getFooterCount());
    }

    @Override
    public NewsItem getItem(int position) {
        return getNewsItem(position);
    }

}
