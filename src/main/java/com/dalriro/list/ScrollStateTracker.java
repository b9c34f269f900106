/*
 * Turns scroll callbacks into a direction and reports only changes of it. Movement within the same
 * first row is judged by that row's top edge, movement across rows by the first-visible index.
 */
package com.dalriro.list;

import android.view.View;

/**
 * Works out the scroll direction from successive first-visible positions and the top of the first
 * child, and reports each change of direction. UP means the list moves toward its start.
 */
public class ScrollStateTracker {

    public enum ScrollDirection {
        UP, DOWN
    }

    public interface DirectionListener {
        void onScrollDirectionChanged(ScrollDirection direction);
    }

    private final DirectionListener listener;
    private ScrollDirection direction;
    private boolean started;
    private int lastFirstIndex;
    private int lastTop;

    public ScrollStateTracker(DirectionListener listener) {
        this.listener = listener;
    }

    public void onScroll(ListScroller scroller, int firstVisibleIndex) {
        View first = scroller.getChildCount() > 0 ? scroller.getChildAt(0) : null;
        int top = first != null ? first.getTop() : 0;
        // The first call only records a baseline, and an unchanged index and top report nothing.
        // Example: first row 4 with top -10, then -30, gives DOWN; a later call with first row 3
        // gives UP.
        if (started) {
            if (firstVisibleIndex == lastFirstIndex) {
                if (top > lastTop) {
                    report(ScrollDirection.UP);
                } else if (top < lastTop) {
                    report(ScrollDirection.DOWN);
                }
            } else {
                report(firstVisibleIndex < lastFirstIndex ? ScrollDirection.UP : ScrollDirection.DOWN);
            }
        }
        started = true;
        lastFirstIndex = firstVisibleIndex;
        lastTop = top;
    }

    private void report(ScrollDirection newDirection) {
        // direction starts null, so the first movement is always reported.
        if (newDirection != direction) {
            direction = newDirection;
            if (listener != null) {
                listener.onScrollDirectionChanged(newDirection);
            }
        }
    }
}
