/*
 * Sends keyword searches for media and news through two API clients and pushes each result to the
 * attached SearchResultView, then passes any error to handleError. The refresh and load-more flags
 * are plain fields that are read only when a news response arrives. So the flags set at that
 * moment, not at request time, decide how the view merges the list.
 */
package com.belvalin.mvp.ui.search.presenter;

import com.flurry.android.FlurryAgent;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.callback2.Callback;
import com.belvalin.callback2.NewsListCallback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.search.view.SearchResultView;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleApi;
import com.belvalin.api.MediaApi;

import java.util.List;

public class SearchNewsPresenter extends BasePresenter<SearchResultView>{
    ArticleApi newsFetcher = ApiFactory.createArticleApi();
    MediaApi mediaFetcher = ApiFactory.createMediaApi();

    /**
     * Set through setIsRefresh and setIsLoadMore; both start false and are passed unchanged to
     * showNewsList.
     */
    boolean isRefresh = false;
    boolean isLoadMore = false;

    public void cancelFetchMediaWithKeywords(String words){
        mediaFetcher.cancelByTag(words);
    }

    public void cancelFetchNewsWithWords(String words){
        newsFetcher.cancelRequest(words);
    }

    public void fetchMediaWithKeywords(String keywords) {
        mediaFetcher.searchMedias(keywords, new Callback<List<NewsMedia>>() {
            @Override
            public void onResult(ApiError error, List<NewsMedia> result) {
                // When getView returns null, a late response is dropped, error included.
                if (getView() == null) return;
                getView().showMediaList(result);
                handleError(error);
            }
        });
    }

    public void fetchNewsWithWords(String words, String categoryId, String filter, String sourceId, String locationId) {
        newsFetcher.searchThesaurus(words, categoryId, filter, sourceId, locationId, new NewsListCallback(){

            @Override
            public void onResult(ApiError error, List<NewsItem> result) {
                if (getView() == null) return;
                getView().showNewsList(result,isRefresh,isLoadMore);
                handleError(error);
            }
        });
        // Logged once per call when the request is sent, whatever the response turns out to be.
        FlurryAgent.logEvent("search_news");
    }

    public void setIsRefresh(boolean b){
        isRefresh = b;
    }

    public void setIsLoadMore(boolean b){
        isLoadMore = b;
    }
}
