package com.belvalin.mvp.ui.search.view;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;

import java.util.List;

public interface SearchResultView extends com.simple.a.a_2 {
    /**
     * When isLoadMore is true, items are appended; otherwise they replace the list.
     */
    void showNewsList(List<NewsItem> items, boolean isRefresh, boolean isLoadMore);
    void showMediaList(List<NewsMedia> items);
}
