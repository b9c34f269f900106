/*
 * Loads one media's articles page by page, hands each page to the attached NewsItemView, and on
 * Wi-Fi passes each article to the news repository's preloadIfEligible. The API sits in a static
 * field that all instances share.
 */
package com.belvalin.mvp.ui.subscribe.presenters;

import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.Callback;
import com.belvalin.mvp.news.data.NewsRepository;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.subscribe.view.NewsItemView;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.MediaApi;
import com.belvalin.utils.ListUtils;

import java.util.List;

public class SubscribeNewsPresenter extends BasePresenter<NewsItemView> {
    static MediaApi repository = ApiFactory.createMediaApi();

    /**
     * Runs only on Wi-Fi and with a non-empty list; each article is handed to preloadIfEligible in
     * turn.
     */
    protected void cacheNews(List<NewsItem> newses) {
        if (networkMonitor.isWifi() && ListUtils.isNotEmpty(newses)) {
            for (NewsItem news : newses) {
                NewsRepository.create().preloadIfEligible(news);
            }
        }
    }

    /**
     * newsId names the last article already shown. The result is dropped when no view is attached;
     * otherwise it is shown even on error, and then cached.
     */
    public void fetchNewsFromSpecificMedia(String forum, String newsId) {
        repository.getMediaArticles(forum, newsId, new Callback<List<NewsItem>>() {
            @Override
            public void onResult(ApiError error, List<NewsItem> newses) {
                if (getView() == null) {
                    return;
                }
                getView().showNews(newses);
                cacheNews(newses);
            }
        });
    }
}
