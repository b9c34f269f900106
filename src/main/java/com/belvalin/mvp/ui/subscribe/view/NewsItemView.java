/*
 * Receives each page of articles from SubscribeNewsPresenter, even after a failed request.
 */
package com.belvalin.mvp.ui.subscribe.view;

import com.belvalin.beans.NewsItem;
import com.simple.mvp.BaseView;

import java.util.List;

public interface NewsItemView extends BaseView {
    void showNews(List<NewsItem> list);
}
