/*
 * Adapts a LinearLayoutManager and its RecyclerView to ListScroller: the visible range comes from
 * the layout manager's adapter positions, child access from its laid-out children.
 */
package com.dalriro.scroll.provider;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalriro.list.ListScroller;

/**
 * The visible range and children of a RecyclerView laid out by a LinearLayoutManager.
 */
public class LinearItemProvider implements ListScroller {

    private final LinearLayoutManager layoutManager;
    private final RecyclerView recyclerView;

    public LinearItemProvider(LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getFirstVisiblePosition() {
        // An adapter position, or RecyclerView.NO_POSITION when nothing is laid out.
        return layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    public int getChildCount() {
        return layoutManager.getChildCount();
    }

    @Override
    public View getChildAt(int index) {
        // Child indices run over the layout manager's attached views and are not adapter
        // positions; indexOfChild answers in the RecyclerView's own child order.
        return layoutManager.getChildAt(index);
    }

    @Override
    public int indexOfChild(View view) {
        return recyclerView.indexOfChild(view);
    }
}
