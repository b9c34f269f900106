/*
 * Callbacks through which a search presenter delivers news pages, with refresh and load-more
 * flags, and media results.
 */
package com.belvalin.mvp.ui.search.view;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.simple.mvp.BaseView;

import java.util.List;

public interface SearchResultView extends BaseView {
    void showNewsList(List<NewsItem> items, boolean isRefresh, boolean isLoadMore);
    void showMediaList(List<NewsMedia> items);
}
