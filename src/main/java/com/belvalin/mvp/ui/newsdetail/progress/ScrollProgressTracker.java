/*
 * Estimates how far a reader has got through an article whose body is a web view in the list
 * header. updateProgress converts scroll into a ratio of web-view height and keeps the highest
 * ratio seen. getProgress corrects that ratio. getCurrentPage counts related-news blocks past the
 * article area, using the offset left by the last updateProgress. Call setHeaderView first,
 * because it also fixes relatedHeight.
 */
package com.belvalin.mvp.ui.newsdetail.progress;

import android.content.res.Resources;

import com.belvalin.SdkCore;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.NumberUtils;
import com.belvalin.widgets.ScrollBarListView;

public class ScrollProgressTracker {

    protected DetailHeaderView headerView;

    /**
     * Boxed so that isNaN and isInfinite can be called on it. It holds the highest ratio reached,
     * so scrolling back up never lowers progress.
     */
    protected Float maxProgress = 0.0f;
    protected float currentProgress = 0.0f;
    protected float scrollOffset;
    protected int relatedHeight = 0;

    /**
     * Returns -1 for a negative offset, a non-positive resistance or relatedHeight, or an offset
     * not past resistance. Otherwise it counts whole blocks past resistance, plus one for a
     * partial block only when more than one block fits. For example, 2500, 1000 and 400 give a
     * remainder of 1500: 3 whole blocks and a rest of 300, so 4. A remainder of 300 gives 0.
     */
    public static int computePageCount(int scrollOffset, int resistance,
            int relatedHeight) {
        if (scrollOffset < 0 || resistance <= 0) {
            return -1;
        }
        if (scrollOffset <= resistance) {
            return -1;
        }
        if (relatedHeight <= 0) {
            return -1;
        }
        int remainder = scrollOffset - resistance;

        boolean hasRest = false;
        if (remainder > relatedHeight) {
            int rest = remainder % relatedHeight;
            if (rest > 0) {
                hasRest = true;
            }
        }
        int pageCount = (remainder / relatedHeight) + (hasRest ? 1 : 0);

        return pageCount;
    }

    private float calculateHeaderProgress() {
        float defaultValue = 0f;
        if (headerView == null) {
            return defaultValue;
        }

        QuickView quickView = headerView.getDetailQuickView();
        if (quickView == null) {
            return defaultValue;
        }
        if (quickView != null) {
            float space = DeviceInfo.getScreenHeight(quickView.getContext())
                    - DeviceInfo.getStatusBarHeight(BelvaLinApp.getInstance())
                    - headerView.getTitleAndMediaHeight();

            return space * 1f
                    / quickView.getWebViewHeight();
        }

        return defaultValue;
    }

    /**
     * 进度为负数或无效时置为1，接近0时按首屏可见区域计算
     */
    protected float clampProgress(float progress) {
        if (progress < 0f || Float.isNaN(progress)) {
            progress = 1.0f;
        } else if (NumberUtils.isNearZero(progress)) {
            progress = calculateHeaderProgress();
        }

        return progress;
    }

    public float updateProgress(ScrollBarListView listView) {
        if (listView == null || isHeaderMissing()) {
            return 0;
        }

        // The offset is the first row's scroll plus one screen height, minus the header parts
        // above the body. For example, top -600, screen 1920, title and media 500 and ad 20 give
        // 2000; with a 4000 px web view the ratio is 0.5.
        scrollOffset = Math.abs(listView.getChildAt(0).getTop());
        scrollOffset += DeviceInfo.getScreenHeight(listView.getContext());
        scrollOffset -= (headerView.getTitleAndMediaHeight() + headerView.getTopAdLayoutHeight());
        currentProgress = scrollOffset * 1f / headerView.getDetailQuickView().getWebViewHeight();
        maxProgress = Math.max(currentProgress, maxProgress);
        // A zero web-view height can make the ratio NaN or infinite. Such a max is replaced by the
        // latest ratio instead of being carried forward.
        if (maxProgress.isNaN() || maxProgress.isInfinite()) {
            maxProgress = currentProgress;
        }
        return maxProgress;
    }

    public void setHeaderView(DetailHeaderView headerView2) {
        this.headerView = headerView2;

        // Computed only while still 0. A related block is the dimension resource plus 20 dp, and
        // later headers reuse that value.
        if (relatedHeight == 0 && headerView != null) {
            Resources res = headerView.getContext().getResources();
            relatedHeight = res.getDimensionPixelSize(R.dimen.news_related_height)
                    + DeviceInfo.dpToPx(headerView.getContext(), 20.0f);
        }
    }

    protected boolean isHeaderMissing() {
        return headerView == null || headerView.getDetailQuickView() == null;
    }

    public int getCurrentPage() {
        if (isHeaderMissing()) {
            return -1;
        }
        // The resistance is the article area height, so only related blocks past it count. Any
        // exception is printed in SDK mode and yields -1.
        try {
            int resistance = headerView.getArticleAreaHeight();
            return computePageCount((int) scrollOffset, resistance, relatedHeight);
        } catch (Exception e) {
            if (SdkCore.enabled) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public float getProgress() {
        return clampProgress(Math.max(maxProgress, currentProgress));
    }

}
