/*
 * Builds a bound ad view holder for a news item inside a parent view.
 */
package com.belvalin.mvp.ui.newsdetail.ad;

import android.view.ViewGroup;

import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.beans.NewsItem;

public interface AdCreator {

    public NewsViewHolder createViewHolder(ViewGroup root, NewsItem newsItem);
}
