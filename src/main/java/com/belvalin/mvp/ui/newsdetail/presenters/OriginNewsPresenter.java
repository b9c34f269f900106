/*
 * Relays the original-page web view's load callbacks to NewsDetailActivity: ready hides the quick
 * view, progress updates the origin progress, finish calls onOriginProgressShow, and failure calls
 * onOriginLoadFailed. Each callback is dropped when no view is attached, so web events that arrive
 * after the activity detaches do nothing.
 */
package com.belvalin.mvp.ui.newsdetail.presenters;

import com.belvalin.library.video.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.widgets.OriginNewsView;

public class OriginNewsPresenter extends BasePresenter<NewsDetailActivity> implements OriginNewsView.OriginWebListener {

    public OriginNewsPresenter(NewsDetailActivity view) {
        super(view);
    }

    @Override
    public void onReadyToDisplay() {
        if (!isViewAttached()) {
            return;
        }

        getView().fromOriginToHideQuickView();
    }

    @Override
    public void onProgress(int progress) {
        if (!isViewAttached()) {
            return;
        }

        getView().updateOriginProgress(progress);
    }

    @Override
    public void onFinish() {
        if (!isViewAttached()) {
            return;
        }

        getView().onOriginProgressShow();
    }

    @Override
    public void onLoadFailed() {
        if (!isViewAttached()) {
            return;
        }

        getView().onOriginLoadFailed();
    }
}
