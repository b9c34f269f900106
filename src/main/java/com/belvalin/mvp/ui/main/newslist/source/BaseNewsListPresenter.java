/*
 * Shared presenter base holding the ArticleApi; setLoading is forwarded as setOffline and setEmpty
 * as setRecMode, and both do nothing when the api is null.
 */
package com.belvalin.mvp.ui.main.newslist.source;

import com.belvalin.api.ArticleApi;

public abstract class BaseNewsListPresenter implements NewsListPresenterContract {

    protected ArticleApi model;

    public BaseNewsListPresenter(ArticleApi api) {
        model = api;
    }

    @Override
    public void setLoading(boolean loading) {
        if (model != null) {
            model.setOffline(loading);
        }
    }

    @Override
    public void setEmpty(boolean empty) {
        if (model != null) {
            model.setRecMode(empty);
        }
    }
}
