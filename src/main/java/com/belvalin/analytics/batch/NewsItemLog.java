/*
 * Records a news item with its list position and whether it was loaded or unloaded.
 */
package com.belvalin.analytics.batch;

import com.belvalin.beans.NewsItem;

public class NewsItemLog {

    public NewsItem newsItem;

    public boolean unload;

    public int position;


    public static NewsItemLog fromAction(NewsItem newsItem, int position, String action) {
       // Only the exact string "unload" sets unload; any other action counts as load, and a null
       // action throws.
       return create(newsItem, position, action.equals("unload"));
    }



    public static NewsItemLog create(NewsItem newsItem, int position, boolean unload) {
        NewsItemLog log = new NewsItemLog();
        log.newsItem = newsItem;
        log.position = position;
        log.unload = unload;
        return log;
    }

    public String getAction() {
        return unload ? "unload" : "load";
    }

    /**
     * Position is ignored, so logs for the same item and action at different positions compare
     * equal and collapse in contains checks.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsItemLog that = (NewsItemLog) o;

        if (unload != that.unload) return false;
        return !(newsItem != null ? !newsItem.equals(that.newsItem) : that.newsItem != null);

    }

    @Override
    public int hashCode() {
        // For example, a null item with unload true hashes to 31 * 0 + 1 = 1.
        int result = newsItem != null ? newsItem.hashCode() : 0;
        result = 31 * result + (unload ? 1 : 0);
        return result;
    }
}
