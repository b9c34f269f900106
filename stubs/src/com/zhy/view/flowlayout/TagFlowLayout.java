package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the zhy flow-layout library's tag cloud: a FlowLayout whose children come from a
 * TagAdapter. Tapping a tag toggles its selection; a selected tag's view is in the selected state
 * (and checked, when it is Checkable), so a selector drawable shows it. Any number of tags may be
 * selected.
 */
public class TagFlowLayout extends FlowLayout {

    /**
     * Told the selected positions after each tap.
     */
    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private TagAdapter adapter;
    private OnSelectListener onSelectListener;
    private final Set<Integer> selected = new TreeSet<>();

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            View tag = adapter.getView(this, i, item);
            final int position = i;
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(position);
                }
            });
            addView(tag);
            if (adapter.setSelected(i, item)) {
                selected.add(i);
            }
            showSelected(tag, selected.contains(i));
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    /**
     * The selected positions, in ascending order.
     */
    public Set<Integer> getSelectedList() {
        return new LinkedHashSet<>(selected);
    }

    /**
     * The selected items, in the adapter's order.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectedItems() {
        if (adapter == null) {
            return Collections.emptyList();
        }
        List<T> items = new ArrayList<>();
        for (int position : selected) {
            items.add((T) adapter.getItem(position));
        }
        return items;
    }

    private void toggle(int position) {
        if (!selected.remove(position)) {
            selected.add(position);
        }
        showSelected(getChildAt(position), selected.contains(position));
        if (onSelectListener != null) {
            onSelectListener.onSelected(getSelectedList());
        }
    }

    private static void showSelected(View tag, boolean isSelected) {
        tag.setSelected(isSelected);
        if (tag instanceof Checkable) {
            ((Checkable) tag).setChecked(isSelected);
        }
    }
}
