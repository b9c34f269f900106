/*
 * Presenter with no cache: each fetchNews call passes its offset, category and callback straight
 * to the api's loadNextPage.
 */
package com.belvalin.mvp.ui.main.newslist.source;

import com.belvalin.callback2.NewsListCallback;
import com.belvalin.api.ArticleApi;

public class DelegatingNewsListPresenter extends BaseNewsListPresenter {

    public DelegatingNewsListPresenter(ArticleApi api) {
        super(api);
    }


    @Override
    public void fetchNews(long publishTime, String category, NewsListCallback callback) {
        model.loadNextPage(publishTime, category, callback);
    }

}
