/*
 * A process-wide cache of NewsViewHolder rows. prefill builds five holders when the pool is empty,
 * and obtain hands them out from the front, inflating new ones once the pool runs out. recycle
 * strips click listeners and bitmaps from every holder it gets, but returns only recyclable ones
 * to the pool. clear blanks the pooled views and empties the pool.
 */
package com.belvalin.adapters.list.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.res.R;

import java.util.ArrayList;
import java.util.List;

public final class NewsViewHolderPool {

    private static final NewsViewHolderPool instance = new NewsViewHolderPool();
    private List<NewsViewHolder> pool = new ArrayList<>();

    private NewsViewHolderPool() {

    }

    public static NewsViewHolderPool getInstance() {
        return instance;
    }

    private static View createItemView(Context context) {
        // With a null root, the layout_* attributes on the item's root element are not turned into
        // layout params.
        return LayoutInflater.from(context).inflate(R.layout.news_related_lv_item, null);
    }

    public NewsViewHolder obtain(int position, ViewGroup parent) {
        if (pool.size() > 0) {
            // The holder leaves the pool until it is passed to recycle.
            return pool.remove(0);
        }
        View itemView = createItemView(parent.getContext());
        NewsViewHolder holder = new NewsViewHolder(itemView);
        // Holders built here are never pooled, so the pool stays at what prefill made. For
        // example, after five prefilled holders, a sixth and seventh obtain build fresh ones that
        // recycle drops.
        holder.recyclable = false;
        return holder;
    }

    public void prefill(Context context) {
        if (pool.size() > 0) {
            return;
        }
        pool.clear();
        for (int i = 0; i < 5; i++) {
            View itemView = createItemView(context);
            NewsViewHolder holder = new NewsViewHolder(itemView);
            pool.add(holder);
        }
    }

    /**
     * Every holder passed in is stripped, whether or not it goes back into the pool.
     */
    public void recycle(List<NewsViewHolder> items) {
        for (NewsViewHolder item : items) {
            item.itemView.setOnClickListener(null);
            item.imageView.setImageBitmap(null);
            item.playView.setImageBitmap(null);
            if (item.recyclable) {
                pool.add(item);
            }
        }
    }

    public void clear() {
        for (NewsViewHolder item : pool) {
            if (item.imageView != null) {
                item.imageView.setImageBitmap(null);
            }
            if (item.playView != null) {
                item.playView.setImageBitmap(null);
            }
            item.titleView.setText("");

        }
        pool.clear();
    }
}
