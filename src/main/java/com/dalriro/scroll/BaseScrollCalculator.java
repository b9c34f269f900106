/*
 * Turns RecyclerView scroll-state changes into calls on a subclass. Each change first updates a
 * direction tracker, then routes idle to onScrollIdle and dragging or settling to onTouchScroll.
 * The tracker's listener writes scrollDirection, which subclasses read to decide which way to
 * search.
 */
package com.dalriro.scroll;

import android.support.v7.widget.RecyclerView;

import com.dalriro.list.ListScroller;
import com.dalriro.list.ScrollStateTracker;

/**
 * 滚动策略基类。管理滚动状态机和转发滚动事件。
 *
 */
public abstract class BaseScrollCalculator implements ScrollStateCallback {

    protected final ListScroller scrollHelper;

    /**
     * Starts as UP until the tracker reports a change.
     */
    protected ScrollStateTracker.ScrollDirection scrollDirection = ScrollStateTracker.ScrollDirection.UP;

    public BaseScrollCalculator(ListScroller scrollHelper) {
        this.scrollHelper = scrollHelper;
    }

    private final ScrollStateTracker scrollStateTracker = new ScrollStateTracker(new ScrollStateTracker.DirectionListener() {
        @Override
        public void onScrollDirectionChanged(ScrollStateTracker.ScrollDirection direction) {
            scrollDirection = direction;
        }
    });

    // 0: 空闲, 1: 拖动, 2: 惯性滑动
    public void onScrollStateChanged(int newState) {
        int firstVisibleItemIndex = this.scrollHelper.getFirstVisiblePosition();

        // Runs before the switch so the handlers below see the direction of this scroll.
        scrollStateTracker.onScroll(scrollHelper, firstVisibleItemIndex);

        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE: {
                onScrollIdle();
                break;
            }
            case RecyclerView.SCROLL_STATE_DRAGGING:
            case RecyclerView.SCROLL_STATE_SETTLING: {
                onTouchScroll(newState, scrollHelper);
                break;
            }
        }
    }

    protected abstract void onTouchScroll(int newState, ListScroller scrollHelper);
}
