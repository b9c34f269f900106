/*
 * Works out the rank for the next page of a NewsListAdapter. For a reverse load it uses the rank
 * of the adapter's last item minus 1, and otherwise the rank of its first item plus 1, with 0 as
 * the base for an empty or missing adapter. An AtomicInteger starts at Integer.MIN_VALUE as an
 * "unset" marker, takes a rank on the first nextIndex call, and can be moved with increment.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.listhelper;

import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.beans.NewsItem;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counter to track the the cursor.
 */

public class PositionCounter {
    /**
     * The cursor of the list.
     */
    private AtomicInteger counter = new AtomicInteger(Integer.MIN_VALUE);

    /**
     * Reads the rank of the adapter's last item, not its first. An empty or missing adapter gives
     * 0.
     */
    private int getFirstIndex(NewsListAdapter adapter) {
        if (adapter == null) {
            return 0;
        }
        if (adapter.getItems().size() <= 0) {
            return 0;
        }
        NewsItem lastPos = (NewsItem) adapter.getLastItem();
        if (lastPos != null) {
            return lastPos.rank;
        }
        return 0;
    }

    /**
     * Reads the rank of the adapter's first item. An empty or missing adapter gives 0.
     */
    private int getLastIndex(NewsListAdapter adapter) {
        if (adapter == null) {
            return 0;
        }
        if (adapter.getItems().size() <= 0) {
            return 0;
        }
        NewsItem startPos = (NewsItem) adapter.getFirstItem();
        if (startPos != null) {
            return startPos.rank;
        }
        return 0;
    }

    private void initCounter(NewsListAdapter adapter, boolean reverse) {
        // Only the first call sets the counter. Later calls keep its value, even after the adapter
        // changes.
        if (counter.get() == Integer.MIN_VALUE) {
            if (adapter != null) {
                if (adapter.getItems().size() > 0) {
                    if (reverse) {
                        counter.set(((NewsItem) adapter.getLastItem()).rank);
                    } else {
                        counter.set(((NewsItem) adapter.getFirstItem()).rank);
                    }
                }
            }
        }

        if (counter.get() == Integer.MIN_VALUE) {
            // An empty or missing adapter on the first call leaves the marker in place, so it is
            // replaced with 0.
            counter.set(0);
        }
    }

    public int nextIndex(NewsListAdapter adapter, boolean reverse) {
        initCounter(adapter, reverse);
        // For example, a first item with rank 10 and a last item with rank 3 give 2 when reverse
        // is set and 11 otherwise. An empty adapter gives -1 or 1.
        return reverse ? getFirstIndex(adapter) - 1 : getLastIndex(adapter) + 1;
    }

    public void increment() {
        counter.incrementAndGet();
    }
}
