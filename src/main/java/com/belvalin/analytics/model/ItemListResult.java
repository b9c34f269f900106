/*
 * Groups a list of news items with a has-more flag and a total; the list reference is final, but
 * the list itself can still change.
 */
package com.belvalin.analytics.model;

import com.belvalin.beans.NewsItem;

import java.util.List;

public class ItemListResult {
    public final List<NewsItem> items;
    public boolean hasMore;
    public int total;

    public ItemListResult(List<NewsItem> items, boolean hasMore, int total) {
        this.items = items;
        this.hasMore = hasMore;
        this.total = total;
    }
}
