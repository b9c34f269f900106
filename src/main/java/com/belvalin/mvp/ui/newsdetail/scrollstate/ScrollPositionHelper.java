/*
 * Saves and restores, per article, where the reader left a news-detail list, through
 * ScrollPositionCache. Saving records the first row's top offset, or minus maxOffset once the
 * reader is past the header. Restoring scrolls row 0 back to that offset after a short delay. It
 * is skipped for live video and YouTube items, and when the quick view is missing or hidden.
 */
package com.belvalin.mvp.ui.newsdetail.scrollstate;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.widgets.ScrollBarListView;

public final class ScrollPositionHelper {

    public static void saveScrollPosition(final ScrollBarListView listView,
            DetailHeaderView headerView, NewsItem newsItem) {
        if (listView == null) {
            return;
        }
        if (headerView.getDetailQuickView() == null) {
            return;
        }
        // An existing entry is updated in place, so maxOffset is measured only on an article's
        // first save, from the title, subscribe view and web-view heights.
        final ScrollPosition position = ScrollPositionCache.getInstance().get(newsItem.newsId);
        ScrollPosition newPosition = position;
        if (newPosition == null) {
            newPosition = new ScrollPosition();
            newPosition.newsId = newsItem.newsId;
            newPosition.maxOffset = headerView.getTitleView().getHeight()
                    + headerView.getNewsSubscribeView().getHeight()
                    + headerView.getDetailQuickView().getWebViewHeight();
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        // Example: with maxOffset 3000, a top of -1200 stores -1200, while a first visible
        // position of 3, or a top of -3100, stores -3000.
        int scrollTop = -newPosition.maxOffset;
        // 仅在首项可见且未滚出头部区域时记录实际偏移
        if (firstVisiblePosition == 0 && listView.getChildCount() > 0) {
            int top = listView.getChildAt(0).getTop();
            if (Math.abs(top) < newPosition.maxOffset) {
                scrollTop = top;
            }
        }
        newPosition.scrollTop = scrollTop;
        ScrollPositionCache.getInstance().put(newPosition);
    }

    public static void restoreScrollPosition(final ScrollBarListView listView,
            final DetailHeaderView headerView, final NewsItem newsItem) {

        if (listView == null || newsItem.isLiveVideo() || newsItem.isYoutube()) {
            return;
        }
        if (headerView.getDetailQuickView() == null
                || headerView.getDetailQuickView().getVisibility() != View.VISIBLE) {
            return;
        }
        final ScrollPosition position = ScrollPositionCache.getInstance().get(newsItem.newsId);

        if (position == null) {// 没有先前的记录
            return;
        }

        // Runs 100 ms later on the main thread, scrolling the list so the first item sits at the
        // saved offset.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the list has no laid-out rows when the post runs, it is left unscrolled.
                View view = listView.getChildAt(0);
                if (view != null) {
                    listView.setSelectionFromTop(0, position.scrollTop);
                }

            }
        }, 100);

    }

}
