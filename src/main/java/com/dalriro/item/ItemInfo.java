package com.dalriro.item;

import android.view.View;

/**
 * A list position with its row view and row item, as the active-item calculator tracks them.
 * Two infos are equal when they name the same index and view.
 */
public class ItemInfo {

    private int index = -1;
    private View view;
    private ListItem listItem;
    private boolean changed;

    public ItemInfo fill(int index, View view, ListItem item) {
        this.index = index;
        this.view = view;
        this.listItem = item;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public View getView() {
        return view;
    }

    public ListItem getListItem() {
        return listItem;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isAvailable() {
        return view != null && index >= 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ItemInfo)) {
            return false;
        }
        ItemInfo other = (ItemInfo) o;
        return index == other.index && view == other.view;
    }

    @Override
    public int hashCode() {
        return 31 * index + (view != null ? view.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ItemInfo{index=" + index + ", view=" + view + ", changed=" + changed + "}";
    }
}
