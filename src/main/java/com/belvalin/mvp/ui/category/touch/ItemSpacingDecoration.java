package com.belvalin.mvp.ui.category.touch;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts spacing on left, right and bottom of every item, and on top only for the first item.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public ItemSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                              RecyclerView parent, RecyclerView.State state) {
        // With spacing 8, each item gets 8 on three sides. Neighbours stacked vertically are 8
        // apart, not 16.
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        // Add top margin only for the first item to avoid double space between items
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? spacing : 0;
    }
}
