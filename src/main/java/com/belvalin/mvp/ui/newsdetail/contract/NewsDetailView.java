/*
 * Declares the news-detail screen's view contract: refresh, celebration, comment and news-item
 * callbacks, plus the share layout, the loaded article content and the related-news list.
 */
package com.belvalin.mvp.ui.newsdetail.contract;

import android.view.View;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.comments.view.CelebrationView;
import com.belvalin.mvp.ui.comments.view.CommentView;
import com.belvalin.mvp.view.RefreshableView;

import java.util.List;

public interface NewsDetailView extends RefreshableView, CelebrationView, CommentView, NewsListViewContract {
    View getShareLayout();

    void onFetchedNewsContent(NewsItem news);

    void showRelativeNews(List<NewsItem> result);
}
