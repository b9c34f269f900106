/*
 * Pairs a news item with a position; the position-only constructor leaves newsItem null.
 */
package com.belvalin.analytics.model;

import com.belvalin.beans.NewsItem;

public class NewsItemRef {
    public int position;

    public NewsItemRef(int position) {
        this.position = position;
    }

    public NewsItem newsItem;

    public NewsItemRef(NewsItem newsItem, int position) {
        this.newsItem = newsItem;
        this.position = position;
    }
}
