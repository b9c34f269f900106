/*
 * Reuses the YouTube tracker's scrolling and paging, but getProgress always reports 1 and only a
 * header is required.
 */
package com.belvalin.mvp.ui.newsdetail.progress;

public class FixedScrollProgressTracker extends YoutubeScrollProgressTracker {

    @Override
    protected float clampProgress(float progress) {
        return 1f;
    }

    @Override
    protected boolean isHeaderMissing() {
        return headerView == null;
    }
}
