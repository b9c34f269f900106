package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the zhy flow-layout library's tag adapter: the items of a TagFlowLayout, the view
 * of each, and whether an item starts selected.
 */
public abstract class TagAdapter<T> {

    private final List<T> items;

    public TagAdapter(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T item);

    /**
     * Whether the item at position is selected when the adapter is set. None is by default.
     */
    public boolean setSelected(int position, T item) {
        return false;
    }
}
