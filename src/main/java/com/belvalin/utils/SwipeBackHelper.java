package com.belvalin.utils;

import android.app.Activity;

import com.belvalin.widgets.SwipeBackLayout;

/**
 * Gives an activity swipe-to-go-back: wraps its window content in a SwipeBackLayout. One helper
 * per activity; attach after setContentView.
 */
public final class SwipeBackHelper {

    private SwipeBackLayout swipeBackLayout;

    private SwipeBackHelper() {
    }

    public static SwipeBackHelper create() {
        return new SwipeBackHelper();
    }

    public SwipeBackHelper attach(Activity activity) {
        swipeBackLayout = new SwipeBackLayout(activity, null);
        swipeBackLayout.attachToActivity(activity);
        return this;
    }

    /**
     * The layout made by attach, or null before it.
     */
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
