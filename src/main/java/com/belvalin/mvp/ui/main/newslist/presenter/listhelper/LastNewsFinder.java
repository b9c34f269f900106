/*
 * Finds the last item in a NewsListAdapter that can be used as a reference and returns its
 * sourceName. When skipRead is set, funny items and type 2 items at the end of the list are
 * skipped by stepping back one index at a time. An empty or missing adapter, or a list with only
 * skipped items, gives an empty string.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.listhelper;

import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.beans.NewsItem;

import java.util.List;

/**
 * News finder
 */

public class LastNewsFinder {
    NewsListAdapter adapter;
    // whether funny items and type 2 items are skipped
    private boolean skipRead = false;

    public LastNewsFinder(NewsListAdapter adapter, boolean checkReadStatus) {
        this.adapter = adapter;
        this.skipRead = checkReadStatus;
    }

    /**
     * Walks backwards by recursion. For example, with [A, B funny, C type 2] and skipRead set,
     * index 2 goes to 1 and then to 0, and A is returned. Index -1 returns null.
     */
    private NewsItem findNewsAt(int index) {
        if (adapter == null) {
            return null;
        }
        List<NewsItem> list = adapter.getItems();
        int size = list.size();
        if (index >= 0 && size >= index) {
            NewsItem lastItem = (NewsItem) adapter.getItem(index);
            // The while loop returns on its first pass, so it acts as an if, and repeated skips
            // happen through the recursive call.
            while (lastItem != null && (lastItem.isFunny() || lastItem.type == 2) && skipRead) {
                return findNewsAt(index - 1);
            }
            return lastItem;
        }
        return null;
    }

    /**
     * Gets the source name of the last usable news item.
     *
     * @return source name, or an empty string
     */
    public String getLastNewsId() {
        // Returns the sourceName of the item found, not its news id.
        if (adapter == null) {
            return "";
        }
        List<NewsItem> list = adapter.getItems();
        int lastIndex = list.size() - 1;
        if (lastIndex < 0) {
            return "";
        }
        NewsItem lastItem = findNewsAt(lastIndex);
        if (lastItem != null) {
            return lastItem.sourceName;
        }
        return "";
    }
}
