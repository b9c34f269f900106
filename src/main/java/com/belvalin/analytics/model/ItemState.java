/*
 * Holds a state code with an optional news item. label and subtitle start as empty strings, and
 * the one-argument constructor leaves item null and index 0.
 */
package com.belvalin.analytics.model;

import com.belvalin.beans.NewsItem;

public class ItemState {
    public int state;
    public NewsItem item;
    public String label = "";
    public String subtitle = "";
    public int index;

    public ItemState(int state) {
        this.state = state;
    }

    public ItemState(int state, NewsItem item, int index) {
        this.state = state;
        this.item = item;
        this.index = index;
    }
}
