/*
 * Relays QuickView callbacks to NewsDetailActivity. Ready marks the quick-view content as loaded,
 * and finish restores the saved scroll position. Each callback is skipped when no view is
 * attached.
 */
package com.belvalin.mvp.ui.newsdetail.presenters;

import com.belvalin.library.video.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;

public class QuickViewPresenter extends BasePresenter<NewsDetailActivity> implements QuickView.QuickViewListener {

    public QuickViewPresenter(NewsDetailActivity view) {
        super(view);
    }

    @Override
    public void onReadyToDisplay() {
        if (!isViewAttached()) {
            return;
        }

        getView().quickViewLoadContentFinish();
    }

    @Override
    public void onFinish() {
        if (!isViewAttached()) {
            return;
        }

        getView().restoreScrollPosition();
    }
}
