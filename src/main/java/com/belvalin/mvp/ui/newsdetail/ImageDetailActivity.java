/*
 * Image detail screen that uses an ImageDetailHeaderView and a FixedScrollProgressTracker, and
 * keeps the share layout GONE whenever newsItem.hideShare is set. The hideShare check is repeated
 * in initRightShare, hideShareLayoutDelayed and showShareLayout, so no path can make the layout
 * visible for such items. Each check needs newsItem to be non-null whenever shareLayout exists.
 */
package com.belvalin.mvp.ui.newsdetail;

import android.view.View;

import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.headers.ImageDetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.progress.FixedScrollProgressTracker;
import com.belvalin.mvp.ui.newsdetail.progress.ScrollProgressTracker;

public class ImageDetailActivity extends NewsDetailActivity {

    @Override
    protected DetailHeaderView createHeaderView() {
        return new ImageDetailHeaderView(this);
    }

    @Override
    protected ScrollProgressTracker onSendSuccess() {
        return new FixedScrollProgressTracker();
    }


    @Override
    protected void onTabSwitched() {
        onContentReady();
        hideShareLayoutDelayed();
    }

    @Override
    protected void showLoadingImage() {
        loadingImageView.setImageBitmap(null);
        loadingImageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initRightShare() {
        // super runs first, so the GONE set below overrides whatever visibility the base gave.
        super.initRightShare();
        if (shareLayout != null) {
            if (newsItem.hideShare) {
                shareLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void hideShareLayoutDelayed() {
        if (shareLayout != null) {
            if (newsItem.hideShare) {
                shareLayout.setVisibility(View.GONE);
                // Returning skips super, so no delayed hide is scheduled for a layout that is
                // already gone.
                return;
            }
        }

        super.hideShareLayoutDelayed();
    }

    @Override
    protected void showShareLayout() {
        if (shareLayout != null) {
            if (newsItem.hideShare) {
                shareLayout.setVisibility(View.GONE);
                // Skips super.showShareLayout, so a hidden share layout is never shown again.
                return;
            }
        }

        super.showShareLayout();
    }
}
