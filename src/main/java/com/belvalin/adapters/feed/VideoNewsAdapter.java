/*
 * Lets a video list library look up rows: getListItem returns the attached holder at an adapter
 * position when it implements ListItem, and null when no holder is laid out there or it does not
 * implement ListItem.
 */
package com.belvalin.adapters.feed;

import android.support.v7.widget.RecyclerView;

import com.dalriro.item.ListItem;
import com.dalriro.list.ItemProvider;

public class VideoNewsAdapter extends NewsListAdapter implements ItemProvider {

    private RecyclerView recyclerView;

    public VideoNewsAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public int getCount() {
        return getItemCount();
    }

    @Override
    public ListItem getListItem(int position) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof ListItem) {
            return (ListItem) viewHolder;
        }

        return null;
    }
}
