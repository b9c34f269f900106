/*
 * Picks which visible list row counts as active and reports changes through OnItemStateListener.
 * Two ItemInfo records are kept: trackedItem is the current choice, and notifiedItem is the row
 * last reported active. When scrolling stops, a full scan in the scroll direction picks the row
 * with the largest visibility above 70%; while dragging or settling, only the neighbour of
 * trackedItem is tested. The listener hears onItemInactive for the old row and onItemActive for
 * the new one only when trackedItem is flagged changed and differs from notifiedItem.
 */
package com.dalriro.scroll;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.dalriro.item.ItemInfo;
import com.dalriro.item.ListItem;
import com.dalriro.list.ItemProvider;
import com.dalriro.list.ListScroller;

/**
 * 基于状态机和当前屏幕中的item数据，通过滚动状态机的状态转换，决策当前可见的item列表中曝光量最大的item，
 * 即是当前播放item。同时在item变化时通过listener回调进行通知。
 *
 */
public class ListViewItemActiveCalculator extends BaseScrollCalculator {

    private final OnItemStateListener<ListItem> itemListener;
    private final ItemProvider itemProvider;
    /**
     * Its changed flag is set by activateItem and cleared once the listener is told, so the same
     * choice is not reported twice.
     */
    private final ItemInfo trackedItem = new ItemInfo();
    private final ItemInfo notifiedItem = new ItemInfo();

    public ListViewItemActiveCalculator(OnItemStateListener<ListItem> listener, ItemProvider itemProvider, ListScroller scrollHelper) {
        super(scrollHelper);
        this.itemListener = listener;
        this.itemProvider = itemProvider;
    }

    public ListViewItemActiveCalculator(ItemProvider itemProvider, ListScroller scrollHelper) {
        this(new ItemActiveAdapter(), itemProvider, scrollHelper);
    }

    //将滚动状态机跟踪到的item设置为当前播放item
    private void activateItem(ItemInfo state) {
        int itemIndex = state.getIndex();
        View childView = state.getView();
        ListItem item = state.getListItem();
        // Copies the fields in, so later fills of the scanned object do not alter trackedItem.
        trackedItem.fill(itemIndex, childView, item);
        trackedItem.setChanged(true);
    }

    //嗅探当前可见区域内item，去掉不可见的itemview，保留曝光量最大且大于70%的item
    private void updateTrackedItem(ListScroller scrollHelper,
                                   int firstVisibleItemIndex, int lastVisibleItemIndex) {
        //通过可见区域的首末项创建一个ItemInfo
        ItemInfo curState = createItemAt(scrollHelper, firstVisibleItemIndex, lastVisibleItemIndex);
        //计算view曝光量
        int maxVisible = ViewVisibility.visiblePercent(curState.getView());

        // The scan starts from the row at the leading edge: UP begins at the last child and walks
        // toward the top, DOWN begins at the child createItemAt picks and walks down.
        switch (scrollDirection) {
            case UP: {
                //嗅探上面不可见在可见的view
                scanBackward(scrollHelper, maxVisible, curState);
                break;
            }
            case DOWN: {
                //嗅探下面不可见在可见的view
                scanForward(scrollHelper, maxVisible, curState);
                break;
            }
            default:
                // Only UP and DOWN are handled; any other direction aborts the idle update.
                throw new RuntimeException("not handled mScrollDirection " + scrollDirection);
        }

        if (curState.isChanged()) {
            activateItem(curState);
        }
    }

    //嗅探下面不可见在可见的view
    private void scanForward(ListScroller scrollHelper, int maxVisible,
                             ItemInfo state) {
        // The item index starts at the first visible position and advances with the child index,
        // so it matches the row only when the scan starts at child 0, as createItemAt gives for
        // DOWN when the child count equals the visible range.
        int nextItemIndex = scrollHelper.getFirstVisiblePosition();

        int bottomChildIndex = scrollHelper.indexOfChild(state.getView());
        for (int i = bottomChildIndex; i < scrollHelper.getChildCount(); i++, nextItemIndex++) {
            ListItem nextItem = itemProvider.getListItem(nextItemIndex);
            View targetChildView = scrollHelper.getChildAt(i);
            int newVisible = ViewVisibility.visiblePercent(targetChildView);
            // A row wins only if it beats the best so far and exceeds 70%, and ties keep the
            // earlier row. Example: start row 40%, next 100%, third 100% picks the second row.
            if (newVisible <= maxVisible || newVisible <= 70) {
                continue;
            }

            maxVisible = newVisible;

            state.fill(nextItemIndex, targetChildView, nextItem);
        }

        // Flagged changed only when the winner differs from trackedItem, so an unchanged winner
        // triggers no notification.
        state.setChanged(!trackedItem.equals(state));
    }

    //嗅探上面不可见在可见的view
    private void scanBackward(ListScroller scrollHelper,
                              int maxVisible, ItemInfo state) {
        int nextItemIndex = scrollHelper.getLastVisiblePosition();

        int topChildIndex = scrollHelper.indexOfChild(state.getView());
        // Mirrors scanForward from the last child upward, pairing children with indices counted
        // down from the last visible position.
        for (int i = topChildIndex; i >= 0; --i, --nextItemIndex) {
            ListItem nextItem = itemProvider.getListItem(nextItemIndex);
            View targetChildView = scrollHelper.getChildAt(i);
            int newVisible = ViewVisibility.visiblePercent(targetChildView);
            if (newVisible > maxVisible && newVisible > 70) {
                maxVisible = newVisible;

                state.fill(nextItemIndex, targetChildView, nextItem);
            }

            // Recomputed on each step, so the flag left after the loop reflects the final winner.
            state.setChanged(!trackedItem.equals(state));
        }
    }

    //填充下项
    private void fillNextItem(ListScroller scrollHelper, ItemInfo state, ItemInfo possibleItem) {
        int itemIndex = state.getIndex();

        int nextItemIndex = itemIndex + 1;
        // Stops at the end of the adapter data, leaving possibleItem unfilled.
        if (nextItemIndex >= itemProvider.getItemCount()) {
            return;
        }

        // find possible playing first visible item
        int firstVisiblePos = scrollHelper.indexOfChild(state.getView());
        // If the tracked view is no longer a child of the list, no neighbour can be found.
        if (firstVisiblePos < 0) {
            return;
        }

        View childView = scrollHelper.getChildAt(firstVisiblePos + 1);
        if (childView == null) {
            return;
        }

        ListItem nextItem = itemProvider.getListItem(nextItemIndex);
        // A null item is only logged; the row is still filled with it.
        if (nextItem == null) {
            Log.e("ListViewItemActiveCal", "null list item");
        }
        possibleItem.fill(nextItemIndex, childView, nextItem);
    }

    //填充上项
    private void fillPreviousItem(ListScroller scrollHelper, ItemInfo state, ItemInfo possibleItem) {
        int itemIndex = state.getIndex();

        int nextItemIndex = itemIndex - 1;
        if (nextItemIndex < 0) {
            return;
        }

        // find possible playing first visible item
        int firstVisiblePos = scrollHelper.indexOfChild(state.getView());
        // Child 0 has no child above it, so zero also stops here.
        if (firstVisiblePos <= 0) {
            return;
        }

        View childView = scrollHelper.getChildAt(firstVisiblePos - 1);

        ListItem nextItem = itemProvider.getListItem(nextItemIndex);
        if (nextItem == null) {
            Log.e("ListViewItemActiveCal", "null list item");

        }
        possibleItem.fill(nextItemIndex, childView, nextItem);
    }

    //找到trackedItem的替代项
    private void findCandidate(ListScroller scrollHelper, ItemInfo curState) {
        //一般curState 为滚动状态机跟踪的item

        //计算曝光量
        int prevVisible = ViewVisibility.visiblePercent(curState.getView());
        // Created fresh each time. It stays unfilled if the neighbour lookup stops early, so
        // availability is also checked below.
        ItemInfo possibleItem = new ItemInfo();

        switch (scrollDirection) {
            case UP: {
                fillPreviousItem(scrollHelper, curState, possibleItem);
                break;
            }
            case DOWN: {
                fillNextItem(scrollHelper, curState, possibleItem);
                break;
            }
            default:
                break;
        }

        // Switches only when the tracked row is below 70% and its neighbour has reached 70%.
        // Example: tracked 65% with a neighbour at 72% switches; tracked 75% is kept even with a
        // neighbour at 100%.
        if (crossedThreshold(prevVisible, ViewVisibility.visiblePercent(possibleItem.getView()))
                && possibleItem.isAvailable()) {
            activateItem(possibleItem);
        }
    }

    // 曝光量由低于70%变为不低于70%时返回true
    private boolean crossedThreshold(int previous, int newVal) {
        // Example: 69 then 70 gives true; 70 then 100 gives false.
        return (previous < 70 && newVal >= 70);

    }

    //创建item，即当前可见区域中首项或末项的wrapper
    private ItemInfo createItemAt(ListScroller scrollHelper,
                                  int firstVisibleItemIndex, int lastVisibleItemIndex) {
        int itemIndex;
        View childView;
        ListItem nextItem;
        ItemInfo possibleItem;
        switch (scrollDirection) {
            case UP: {
                // A negative last position falls back to the first for the index, though the item
                // is still looked up at the last position.
                itemIndex = lastVisibleItemIndex >= 0 ? lastVisibleItemIndex : firstVisibleItemIndex;
                possibleItem = new ItemInfo();
                childView = scrollHelper.getChildAt(scrollHelper.getChildCount() - 1);
                nextItem = itemProvider.getListItem(lastVisibleItemIndex);
                break;
            }
            case DOWN: {
                possibleItem = new ItemInfo();
                // Child count minus the size of the visible range; for example, 5 children showing
                // positions 10 to 14 gives child 0, paired with item 10.
                childView = scrollHelper.getChildAt(scrollHelper.getChildCount() - (lastVisibleItemIndex - firstVisibleItemIndex + 1));
                itemIndex = firstVisibleItemIndex;
                nextItem = itemProvider.getListItem(itemIndex);
                break;
            }
            default:
                throw new RuntimeException("not handled mScrollDirection " + scrollDirection);
        }
        return possibleItem.fill(itemIndex, childView, nextItem);
    }

    //将跟踪到的item记录为已通知item，并通知用户它成为当前播放item
    private void deactivateItem(ItemInfo state) {
        int itemIndex = state.getIndex();
        View childView = state.getView();
        ListItem item = state.getListItem();

        notifiedItem.fill(state.getIndex(), state.getView(), item);

        itemListener.onItemActive(item, childView, itemIndex);
        // Clearing the flag means trackedItem is reported only once, until a later scan or
        // neighbour check flags it again.
        state.setChanged(false);
    }

    @Override
    public void onScrollIdle() {
        // calculate the current playing item
        int firstVisibleItemIndex = scrollHelper.getFirstVisiblePosition();
        int lastVisibleItemIndex = scrollHelper.getLastVisiblePosition();

        updateTrackedItem(scrollHelper, firstVisibleItemIndex, lastVisibleItemIndex);

        // Skips the callbacks when the scan picked the row already reported active.
        if (trackedItem.isChanged() && !notifiedItem.equals(trackedItem)) {
            Log.d("ListViewItemActiveCal", "onScrollStateIdle " + trackedItem + " " + ViewVisibility
                    .visiblePercent(trackedItem.getView())
                    + " " + notifiedItem + " " + ViewVisibility.visiblePercent(notifiedItem.getView()));
            if (notifiedItem.isAvailable()) {
                itemListener.onItemInactive(notifiedItem.getListItem(), notifiedItem.getView(), notifiedItem.getIndex());
            }
            deactivateItem(trackedItem);
        }
    }

    @Override
    protected void onTouchScroll(int newState, ListScroller scrollHelper) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
            case RecyclerView.SCROLL_STATE_SETTLING:
                findCandidate(scrollHelper, trackedItem);
                // Unlike onScrollIdle, onItemInactive runs here without an isAvailable check on
                // notifiedItem; ItemActiveAdapter drops a null item.
                if (trackedItem.isChanged() && !notifiedItem.equals(trackedItem)) {
                    Log.d("ListViewItemActiveCal", "onStateTouchScroll " + trackedItem + " " + ViewVisibility
                            .visiblePercent(trackedItem.getView())
                            + " " + notifiedItem + " " + ViewVisibility.visiblePercent(notifiedItem.getView()));
                    itemListener.onItemInactive(notifiedItem.getListItem(), notifiedItem.getView(), notifiedItem.getIndex());
                    deactivateItem(trackedItem);
                }
                break;
        }
    }

    /**
     * Receives onItemInactive for the old row followed by onItemActive for the new one;
     * ItemActiveAdapter is the default implementation.
     */
    public interface OnItemStateListener<T extends ListItem> {

        void onItemActive(T item, View childView, int itemPosition);

        void onItemInactive(T item, View childView, int itemPosition);
    }

}
