package com.belvalin.mvp.ui.newsdetail.contract;

import com.belvalin.mvp.ui.main.newslist.view.NewsListItemView;
import com.belvalin.mvp.ui.main.newslist.view.NewsListView;

/**
 * Merges the list view and list item view callbacks into one type.
 */
public interface NewsListViewContract extends NewsListView, NewsListItemView {
}
