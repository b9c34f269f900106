/*
 * Contract for news sources: paged fetching by offset and category, plus loading and empty flags.
 */
package com.belvalin.mvp.ui.main.newslist.source;

import com.belvalin.callback2.NewsListCallback;

public interface NewsListPresenterContract {

    void fetchNews(long offset, String category, NewsListCallback callback);

    void setLoading(boolean loading);

    void setEmpty(boolean empty);
}
