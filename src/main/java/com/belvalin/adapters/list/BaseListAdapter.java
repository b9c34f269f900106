/*
 * Keeps a list of items for an Android list adapter and turns each one into a row using a view
 * holder. getView asks the subclass's createViewHolder for a holder only when no recycled view is
 * offered. It stores that holder in the new view's tag and reads it back when the view is reused.
 * bindViewHolder then fills the holder on every call. Each mutator changes mItems and calls
 * notifyDataSetChanged so the attached list redraws.
 */
package com.belvalin.adapters.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvalin.adapters.viewholder.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<D, VH extends BaseViewHolder> extends BaseAdapter {

    protected final List<D> mItems = new ArrayList<D>();

    protected View inflate(int resid, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(resid, parent, false);
    }

    protected abstract VH createViewHolder(ViewGroup parent, D tag);

    public List<D> getItems() {
        return mItems;
    }

    /**
     * subclass should write this method for binding value to ViewHolder.
     */
    protected abstract void bindViewHolder(VH viewHolder, int position, D info);

    public void addFirst(D item) {
        mItems.add(0, item);
        notifyDataSetChanged();
    }

    public void addAll(List<D> groupList) {
        mItems.addAll(groupList);
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public D getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so every id shifts by one when addFirst inserts at index 0.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH viewHolder;
        View convertView2;
        if (null == convertView) {
            viewHolder = createViewHolder(parent, getItem(position));
            convertView2 = viewHolder.itemView;
            convertView2.setTag(viewHolder);
        } else {
            // This relies on every recycled view being one this method built and tagged in the
            // branch above.
            viewHolder = (VH) convertView.getTag();
            convertView2 = convertView;
        }
        bindViewHolder(viewHolder, position, getItem(position));
        return convertView2;
    }
}
