/*
 * Operations a news list screen exposes: restoring and paging the list, error, empty and loading
 * states, the adapter and the scroll state; showNewsList takes CricketMatch items.
 */
package com.belvalin.mvp.ui.main.newslist.view;

import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.beans.cricket.CricketMatch;
import com.belvalin.mvp.view.LoadableView;

import java.util.List;

public interface NewsListView extends LoadableView {

    void restoreNewsList();

    void showLoadMore();

    void hideLoadMore();

    void showError();

    NewsListAdapter getAdapter();

    void onFetchStart();

    void onNewItemsLoaded(int found);

    void showNewsList(List<CricketMatch> newsItems);

    void showEmpty();

    void setScrollState(int state);

    void hideLoading();

}
