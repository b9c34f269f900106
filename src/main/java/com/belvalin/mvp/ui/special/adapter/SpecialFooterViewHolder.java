/*
 * Holds the last row of a topic list; both overrides do nothing, so the row forwards no click to
 * the listener and sets no long-click behaviour.
 */
package com.belvalin.mvp.ui.special.adapter;

import android.view.View;

import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.ClickListener;

public class SpecialFooterViewHolder extends NewsViewHolder {

    public SpecialFooterViewHolder(View itemView) {
        super(itemView);
    }

    @Override protected void notifyClick(NewsItem itemData, ClickListener<NewsItem> listener) {
    }

    @Override protected void setLongClickIfEnabled(View v) {
    }
}
