package com.belvalin.source;

import android.text.TextUtils;

import com.belvalin.beans.NewsItem;

import java.util.List;

/**
 * The "news source" of an item (the screen or list it was opened from: main, media, topic,
 * s_push...), which read reports, impressions and the detail request carry.
 */
public final class NewsSourceResolver {

    private NewsSourceResolver() {
    }

    /**
     * The source an item reports: mini-video items always report "mini_video", other items the
     * given source, or "main" when none is given.
     */
    public static String resolve(NewsItem item, String source) {
        if (item != null && item.isFromMiniVideo()) {
            return "mini_video";
        }
        return TextUtils.isEmpty(source) ? "main" : source;
    }

    /**
     * Stamps a list's source on each of its items. An empty source or a null list changes nothing.
     */
    public static void resolve(List<NewsItem> items, String source) {
        if (items == null || TextUtils.isEmpty(source)) {
            return;
        }
        for (NewsItem item : items) {
            if (item != null) {
                item.setNewsSource(source);
            }
        }
    }
}
