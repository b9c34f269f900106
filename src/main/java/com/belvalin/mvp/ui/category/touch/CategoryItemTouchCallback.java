package com.belvalin.mvp.ui.category.touch;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Sets ItemTouchHelper rules for reordering the category grid. Items can be dragged but never
 * swiped, and long-press does not start a drag, so a drag begins only through an explicit
 * startDrag call. Accepted moves go to the adapter if it implements ItemMoveListener, and holders
 * that implement ItemSelectionListener are told when a drag starts and ends.
 */
public class CategoryItemTouchCallback extends ItemTouchHelper.Callback {

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        int dragFlags;
        // Grids allow all four directions, 15 = UP|DOWN|LEFT|RIGHT. For a LinearLayoutManager,
        // orientation 0 is HORIZONTAL, which gives 12 = LEFT|RIGHT, and otherwise 3 = UP|DOWN.
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
            dragFlags = 15;
        } else {
            // horizontal lists drag left/right, vertical lists up/down
            dragFlags = ((LinearLayoutManager) layoutManager).getOrientation() == 0 ? 12 : 3;
        }
        // Zero swipe flags, together with isItemViewSwipeEnabled returning false, keep onSwiped
        // from doing anything.
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        // the item at position 1 stays in place
        if (target.getAdapterPosition() == 1) {
            return false;
        }

        // Moves are also refused when the view types of source and target differ.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Returning true tells ItemTouchHelper that the move happened, so the adapter must swap
        // its data in onItemMoved to keep the list consistent.
        if (recyclerView.getAdapter() instanceof ItemMoveListener) {
            ((ItemMoveListener) recyclerView.getAdapter()).onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        }

        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
        // State 0 is ACTION_STATE_IDLE, which arrives when a drag ends and the holder may be null,
        // so only the start of a drag is signalled here.
        if (actionState != 0) {
            if (holder instanceof ItemSelectionListener) {
                ((ItemSelectionListener) holder).onItemSelected();
            }
        }
        super.onSelectedChanged(holder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // clearView runs when the interaction ends, which is the point where holders undo their
        // drag styling.
        if (viewHolder instanceof ItemSelectionListener) {
            ((ItemSelectionListener) viewHolder).onItemCleared();
        }
        super.clearView(recyclerView, viewHolder);
    }
}
