/*
 * Bundles the like, report, favorite and share presenters behind one presenter for the news list
 * view. The constructor creates all four sub-presenters, attach and detach pass through to each of
 * them, and every action method hands off to the matching sub-presenter. The same view is attached
 * to all of them, so the view must implement what each one expects.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.action;

import android.content.Context;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.newsdetail.contract.NewsListViewContract;

/**
 * Logic/action presenter for news list
 *
 */

public class NewsActionPresenter extends BasePresenter<NewsListViewContract> {
    private LikePresenter likePresenter;
    private ReportPresenter reportPresenter;
    private FavoritePresenter favoritePresenter;
    private SharePresenter sharePresenter;

    /**
     * Each action presenter gets its own instance. Their static API clients and stores are still
     * shared with every other instance of the same class.
     */
    public NewsActionPresenter() {
        likePresenter = new LikePresenter();
        reportPresenter = new ReportPresenter();
        favoritePresenter = new FavoritePresenter();
        sharePresenter = new SharePresenter();
    }

    @Override
    public void attach(Context context, NewsListViewContract view) {
        // Sub-presenters are attached only here, so actions called before attach find no view.
        super.attach(context, view);
        likePresenter.attach(context, view);
        reportPresenter.attach(context, view);
        favoritePresenter.attach(context, view);
        sharePresenter.attach(context, view);
    }

    @Override
    public void detach() {
        // Detaching the favorite presenter also writes its queued offline favorites, so skipping
        // detach would lose them.
        super.detach();
        likePresenter.detach();
        reportPresenter.detach();
        favoritePresenter.detach();
        sharePresenter.detach();
    }

    public void doLike(NewsItem item, String hostTab) {
        likePresenter.doLike(item, hostTab);
    }

    public void doFavorite(NewsItem item, NewsReadRecord readRecord, boolean isDetail) {
        favoritePresenter.doFavorite(item, readRecord, isDetail);
    }

    /**
     * Lets FavoritePresenter build a default read record from the item.
     */
    public void doFavoriteWithNewItem(NewsItem item, boolean isDetail) {
        favoritePresenter.doFavorite(item, isDetail);
    }

    public void report(NewsReadRecord readRecord, BooleanCallback callback) {
        reportPresenter.doReport(readRecord, callback);
    }

    public void shareToMorePlatforms(NewsItem item) {
        sharePresenter.showCustomShareDialog(item);
    }

    public void sendShareStatistics(NewsItem item) {
        sharePresenter.sendShareStatistics(item);
    }

    public void isNewsFavorited(String newsId, String newsUrl, boolean isDetail) {
        favoritePresenter.isNewsFavorited(newsId, newsUrl, isDetail);
    }

    public void showLikeState(NewsItem item) {
        likePresenter.showLikeState(item);
    }
}
