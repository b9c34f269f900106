package com.belvalin.mvp.ui.category.touch;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Drag-only touch handling for the category grid. Swipe flags are always 0, so nothing is swiped
 * away.
 */
public class CategoryItemTouchCallback extends android.support.v7.widget.a.a_2.a_3 {

    @Override
    public int a(RecyclerView recyclerView, RecyclerView.v viewHolder) {
        RecyclerView.i layoutManager = recyclerView.getLayoutManager();

        int dragFlags;
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
            // 15 is 12 | 3, so grids accept both flag sets that linear lists choose between.
            dragFlags = 15;
        } else {
            // horizontal lists drag left/right, vertical lists up/down
            dragFlags = ((LinearLayoutManager) layoutManager).i() == 0 ? 12 : 3;
        }
        int swipeFlags = 0;
        return b(dragFlags, swipeFlags);
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public void a(RecyclerView.v viewHolder, int direction) {

    }

    /**
     * Rejected moves return before the adapter is told, so onItemMoved only receives moves that
     * pass both checks.
     */
    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.v source, RecyclerView.v target) {

        // the item at position 1 stays in place
        if (target.e() == 1) {
            return false;
        }

        // Moves are also refused when h() differs between source and target.
        if (source.h() != target.h()) {
            return false;
        }

        // An adapter that doesn't implement ItemMoveListener still gets true here but never hears
        // about the move.
        if (recyclerView.getAdapter() instanceof ItemMoveListener) {
            ((ItemMoveListener) recyclerView.getAdapter()).onItemMoved(source.e(), target.e());
        }

        return true;
    }

    @Override
    public void b(RecyclerView.v holder, int actionState) {
        // Only non-zero action states notify the holder; the superclass call runs for every state.
        if (actionState != 0) {
            if (holder instanceof ItemSelectionListener) {
                ((ItemSelectionListener) holder).onItemSelected();
            }
        }
        super.b(holder, actionState);
    }

    @Override
    public void d(RecyclerView recyclerView, RecyclerView.v viewHolder) {
        // The holder is told before the superclass handling runs.
        if (viewHolder instanceof ItemSelectionListener) {
            ((ItemSelectionListener) viewHolder).onItemCleared();
        }
        super.d(recyclerView, viewHolder);
    }
}
