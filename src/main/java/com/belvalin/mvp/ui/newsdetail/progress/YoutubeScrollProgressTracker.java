/*
 * Tracks reading of YouTube articles, whose header holds a video player. Scroll progress is pinned
 * at 1, getProgress reports the header's play percent, and pages are counted past a one-pixel
 * resistance with 2 added.
 */
package com.belvalin.mvp.ui.newsdetail.progress;

import com.belvalin.SdkCore;
import com.belvalin.mvp.ui.newsdetail.headers.YoutubeHeader;
import com.belvalin.widgets.ScrollBarListView;

public class YoutubeScrollProgressTracker extends ScrollProgressTracker {

    @Override
    protected float clampProgress(float progress) {
        return ((YoutubeHeader) headerView).getPlayPercent();
    }

    @Override
    public float updateProgress(ScrollBarListView listView) {
        if (listView == null) {
            return 1.0f;
        }

        // Unlike the base tracker, this offset is the first row's scroll plus the article area
        // height, with no screen height added and no web-view ratio.
        scrollOffset = Math.abs(listView.getChildAt(0).getTop())
                + headerView.getArticleAreaHeight();
        currentProgress = 1f;
        maxProgress = 1f;

        return maxProgress;
    }

    @Override
    protected boolean isHeaderMissing() {
        return headerView == null;
    }

    @Override
    public int getCurrentPage() {
        if (isHeaderMissing()) {
            return -1;
        }
        // When computePageCount returns -1 or throws, the result is 1, because 2 is added either
        // way.
        int page = -1;
        try {
            page = ScrollProgressTracker.computePageCount((int) scrollOffset, 1,
                    relatedHeight);
        } catch (Exception e) {
            if (SdkCore.enabled) {
                e.printStackTrace();
            }
        }
        // youtube page+2
        page = 2 + page;
        return page;
    }

}
