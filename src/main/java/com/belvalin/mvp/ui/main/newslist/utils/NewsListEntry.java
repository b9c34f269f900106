/*
 * Pairs a news item with its read record and a key for display in the news list. Equality and hash
 * code depend only on the item's newsId, so entries for the same news with different keys or
 * records count as equal, for example in sets or list lookups.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;

public class NewsListEntry {
    private NewsItem newsItem;
    private String key = "";
    NewsReadRecord readRecord;

    public NewsListEntry(NewsItem newsItem, NewsReadRecord readRecord, String key) {
        this.newsItem = newsItem;
        this.key = key;
        this.readRecord = readRecord;
    }

    public NewsItem getNewsItem() {
        return newsItem;
    }

    public NewsReadRecord getReadRecord() {
        return readRecord;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NewsListEntry other = (NewsListEntry) obj;
        // A non-null item must have a non-null newsId, or equals throws here; two entries without
        // items are equal.
        if (newsItem != null) {
            return other.newsItem != null && newsItem.newsId.equals(other.newsItem.newsId);
        } else {
            return other.newsItem == null;
        }
    }

    @Override
    public int hashCode() {
        // Entries without an item all hash to 0, matching equals.
        return newsItem != null ? newsItem.newsId.hashCode() : 0;
    }
}
