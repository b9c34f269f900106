/*
 * Shows or hides a scroll-related control on the news list from RecyclerView scroll deltas. It
 * adds each dy to a running offset. It shows the control on an upward scroll of more than 30
 * pixels once the offset is past one screen height and the first visible position is beyond 3, and
 * hides it on a downward scroll of more than 30 pixels or when either of those conditions fails.
 * attach must run first to set the view and screen height, and release stops any further updates.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.listhelper;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.mvp.ui.main.newslist.view.NewsListView;
import com.belvalin.utils.DeviceInfo;

/**
 * Scroll visibility handler
 */

public class ScrollVisibilityHandler {
    NewsListView callback;

    /**
     * The running sum of every dy seen while attached. It is not reset by attach or release.
     */
    int scrollOffset;
    int screenHeight;

    private boolean isScrolledPastFirstItems(RecyclerView recyclerView) {
        // The cast requires a LinearLayoutManager, and any other layout manager throws here.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int skipItems = 3;
        return firstVisibleItem > skipItems;
    }

    private boolean shouldShow(RecyclerView recyclerView, int dy) {
        // Negative dy means scrolling toward the top. Each of the three conditions must hold.
        return dy < -30
                && scrollOffset > screenHeight
                && isScrolledPastFirstItems(recyclerView);
    }

    private boolean shouldHide(RecyclerView recyclerView, int dy) {
        // Any one condition is enough. When dy is between -30 and 30 and the list is far enough
        // down, neither branch matches and the state is left as it is.
        return dy > 30
                || scrollOffset < screenHeight
                || !isScrolledPastFirstItems(recyclerView);
    }

    public void release() {
        callback = null;
    }

    public void attach(Context context, NewsListView view) {
        callback = view;
        Point screenSize = DeviceInfo.getScreenSize(context);
        // Must run before scrolling, or screenHeight stays 0 and the offset test passes after any
        // downward scroll.
        screenHeight = screenSize.y;
    }

    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // After release, or before attach, scroll events are ignored and the offset is not
        // updated.
        if (callback == null) {
            return;
        }

        scrollOffset += dy;

        if (shouldShow(recyclerView, dy)) {
            callback.setScrollState(View.VISIBLE);
        } else if (shouldHide(recyclerView, dy)) {
            callback.setScrollState(View.GONE);
        }
    }
}
