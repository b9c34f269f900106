package com.belvalin.mvp.ui.newsdetail;

import android.view.View;

import com.belvalin.config.DynamicConfig;
import com.belvalin.mvp.ui.newsdetail.headers.DetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.headers.GifDetailHeaderView;
import com.belvalin.mvp.ui.newsdetail.progress.FixedScrollProgressTracker;
import com.belvalin.mvp.ui.newsdetail.progress.ScrollProgressTracker;

/**
 * Detail screen whose header is always a GifDetailHeaderView, which is what getGifHeader
 * depends on.
 */
public class GifDetailActivity extends NewsDetailActivity {

    @Override
    protected DetailHeaderView createHeaderView() {
        return new GifDetailHeaderView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getGifHeader().stopPlay();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so resumePlay can be called more than once while either
        // auto-play flag is set.
        if (dataManager.isWifi() || DynamicConfig.getInstance().isAutoPlayGif()) {
            getGifHeader().resumePlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        getGifHeader().pausePlay();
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

    /**
     * Casts headerView. This throws ClassCastException if createHeaderView ever returns another header
     * type.
     */
    private GifDetailHeaderView getGifHeader() {
        return (GifDetailHeaderView) headerView;
    }

    @Override
    protected void showLoadingImage() {
        // The bitmap is cleared before the view is shown, so no earlier image flashes.
        loadingImageView.setImageBitmap(null);
        loadingImageView.setVisibility(View.VISIBLE);
    }
}
