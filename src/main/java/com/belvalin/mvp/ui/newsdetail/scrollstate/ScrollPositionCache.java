/*
 * Holds a process-wide in-memory map from news id to the last saved ScrollPosition, created lazily
 * by a synchronized getInstance. put replaces any entry with the same newsId, and get returns null
 * for an id never saved.
 */
package com.belvalin.mvp.ui.newsdetail.scrollstate;

import java.util.HashMap;
import java.util.Map;

/**
 * only hold the scroll position in memory
 * 
 */
public final class ScrollPositionCache {
    public static ScrollPositionCache instance;

    private Map<String, ScrollPosition> cache;

    private ScrollPositionCache() {
        cache = new HashMap<String, ScrollPosition>();
    }

    public synchronized static ScrollPositionCache getInstance() {
        if (instance == null) {
            instance = new ScrollPositionCache();
        }
        return instance;
    }

    public ScrollPosition get(String newsId) {
        return cache.get(newsId);
    }

    public void put(ScrollPosition position) {
        cache.put(position.newsId, position);
    }
}
