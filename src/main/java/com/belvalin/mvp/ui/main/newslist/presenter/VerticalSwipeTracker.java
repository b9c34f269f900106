package com.belvalin.mvp.ui.main.newslist.presenter;

import android.view.MotionEvent;

/**
 * Vertical swipe tracker
 *
 */

public class VerticalSwipeTracker {
    private int downX;
    private int downY;

    private int upX;
    private int upY;

    /**
     * Record every touch
     *
     * @param event motion event
     */
    public void recordTouch(MotionEvent event) {
        // Only DOWN and UP are stored. Raw screen coordinates keep the values independent of the
        // view's position.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) event.getRawX();
                upY = (int) event.getRawY();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the last recorded gesture.
     *
     * @return true when the vertical movement exceeds 30 pixels and the horizontal one is less than half of it
     */
    public boolean isSwipeUp() {
        // dy is positive when the finger moved down the screen. Down at y=100 and up at y=150
        // gives dy=50, which is over 30, so dx must be below 25. The sign of dx does not matter
        // for the second check.
        int dy = upY - downY;
        int dx = upX - downX;
        int threshold = 30;
        return dy > threshold && Math.abs(dx) < (dy / 2);
    }
}
