/*
 * Extends the news list presenter so that each showNews call also requests cricket matches when a
 * network is available, while the inherited news loading still runs. Non-null match results go
 * straight to the view. The old list counts as having content only when it holds more than one
 * item.
 */
package com.belvalin.mvp.ui.main.newslist.presenter;

import com.belvalin.beans.cricket.CricketMatch;
import com.belvalin.callback2.Callback;
import com.belvalin.mvp.ui.main.newslist.view.NewsListView;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.CategoryApi2;

import java.util.List;

public class CricketNewsPresenter extends NewsListPresenter {
    CategoryApi2 cricketDataLoader = ApiFactory.createCategoryApi2();

    Callback<List<CricketMatch>> cricketCallback = new Callback<List<CricketMatch>>() {
        @Override
        public void onResult(ApiError error, List<CricketMatch> result) {
            if (getView() == null) {
                return;
            }
            if (result != null) {
                ((NewsListView) getView()).showNewsList(result);
            }
        }
    };

    @Override
    protected boolean hasItems(int length) {
        return length > 1;
    }

    @Override
    public void showNews(String searchKey, boolean forceRefresh) {
        // The match request is asynchronous and starts before super.showNews; a null result leaves
        // the view unchanged.
        if (hasNetwork()) {
            cricketDataLoader.getCricketMatches(cricketCallback);
        }
        super.showNews(searchKey, forceRefresh);
    }
}
