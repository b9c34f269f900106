/*
 * Base RecyclerView adapter that keeps its rows in one backing list and offers add, remove and
 * lookup helpers, each of which changes the list and then sends the matching change notification.
 * Subclasses create their own holders and fill them through bindItem, which receives the item for
 * the bound position. A single shared click listener receives the data item of a tapped row.
 */
package com.belvalin.adapters.feed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.callback2.ClickListener;
import com.belvalin.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<D, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {

    /**
     * Backing list of the rows' data. Any change made to it outside these helpers must be followed
     * by a notify call.
     */
    protected final List<D> items = new ArrayList<>();

    protected ClickListener<D> listener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(V holder, int position) {
        // This is final, so every subclass binds through bindItem. getItem yields null for a
        // position outside the list instead of throwing.
        bindItem(holder, position, getItem(position));
    }

    protected abstract void bindItem(final V holder, int position, D data);


    protected void bindClickListener(final V holder, final D data) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still takes effect,
                // and with no listener set taps are ignored.
                if (listener != null) {
                    listener.onClick(data);
                }
            }
        });
    }

    public void setListener(ClickListener<D> listener) {
        this.listener = listener;
    }

    public void addItemToTop(D item) {
        if (item != null) {
            items.add(0, item);
            notifyItemRangeInserted(0,1);
        }

    }

    public void addItems(List<D> data) {
        if (ListUtils.isNotEmpty(data)) {
            int startIndex = items.size();
            items.addAll(data);
            // Appended rows start at the old size: with 10 rows and 3 new ones, positions 10 to 12
            // are announced.
            notifyItemRangeInserted(startIndex, data.size());
        }
    }

     public void removeItem(D item) {
        // Only the first equal element is removed, and the whole list is redrawn because the
        // removed index is not known here.
        items.remove(item);
        notifyDataSetChanged();
    }

    public void addItemsToTop(List<D> data) {
        if (ListUtils.isNotEmpty(data)) {
            items.addAll(0, data);
            notifyItemRangeInserted(0, data.size());
        }
    }

    protected View inflateView(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext())
             .inflate(layoutId,parent,false);
    }

    public D getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }


    public void removeItemAt(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        items.remove(index);
        notifyItemRemoved(index);
    }

    public List<D> getItems() {
        return items;
    }

    public D getLastItem() {
        int count = items.size();
        if (count >= 1) {
            return items.get(count - 1);
        }
        return null;
    }

    public D getFirstItem(){
        if(items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    public void clearItems(){
        items.clear();
        notifyDataSetChanged();
    }
}
