/*
 * Loads the news for one topic in two steps: loadSpecialNews first reads the locally stored
 * special news, then fetchTopicNews requests the topic from the network. Network items are tagged,
 * given matching cached state through mergeNews, sent to the view and then stored, either by
 * preloading each item on Wi-Fi or by saving them all otherwise. The view receives an empty list
 * on failure, so it can still close its progress dialog. showShareDialog keeps at most one share
 * dialog on screen.
 */
package com.belvalin.mvp.ui.special.presenter;

import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.NewsListCallback;
import com.belvalin.dialog.common.ShareDialog;
import com.belvalin.mvp.news.data.NewsRepository;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.special.view.SpecialNewsView;
import com.belvalin.net.ApiError;
import com.belvalin.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class SpecialNewsPresenter extends BasePresenter<SpecialNewsView> {

    private ShareDialog shareDialog;

    private void notifyView(List<NewsItem> newsItems) {
        if (getView() != null) {
            getView().showNews2(newsItems);
        }
    }

    private void fetchTopicNews(final List<NewsItem> cachedNewsListBefore, String topic) {
        NewsRepository.create().loadList(topic, new NewsListCallback() {

            @Override public void onResult(ApiError error, List<NewsItem> newsItems) {
                // On an error or an empty result the error is shown and the view still receives
                // an empty list.
                if (error == null && ListUtils.isNotEmpty(newsItems)) {
                    mergeNews(newsItems, cachedNewsListBefore);
                } else {
                    handleError(error);
                    notifyView(new ArrayList<NewsItem>());
                }
            }
        });
    }

    // Copies cached state onto matching network items while keeping their network type
    private void mergeNews(List<NewsItem> networkItems, List<NewsItem> cachedNewsList) {
        final boolean needCache = ListUtils.isNotEmpty(cachedNewsList);
        for (NewsItem item : networkItems) {
            item.recTag = "special";
            if (needCache) {
                // Every cached item is checked, so when ids repeat, the last matching item's state
                // wins.
                for (int i = 0; i < cachedNewsList.size(); i++) {
                    final NewsItem oldItem = cachedNewsList.get(i);
                    // The network type is saved before copyFrom because copying may overwrite it,
                    // and it is restored right after.
                    int type = item.type;
                    if (item.newsId.equals(oldItem.newsId)) {
                        item.copyFrom(oldItem);
                        if (item.type != type) item.type = type;
                    }
                }
            }
        }
        // The view is updated before storage starts.
        notifyView(networkItems);
        saveNews(networkItems);
    }

    private void saveNews(List<NewsItem> validNews) {
        if (networkMonitor.isWifi()) {
            for (NewsItem newsItem : validNews) {
                NewsRepository.create().preloadItem(newsItem);
            }
        } else {
            NewsRepository.create().saveAll(validNews);
        }
    }

    public void loadSpecialNews(final String topic) {
        NewsRepository.create().loadSpecialNews(new com.belvalin.db.callback.NewsListCallback() {
            @Override public void onResult(List<NewsItem> newsItems) {
                fetchTopicNews(newsItems, topic);
            }
        });
    }

    public void showShareDialog(final NewsItem newsItem) {
        if (newsItem == null) return;
        // A second tap while the dialog is showing is ignored; once it is dismissed, a new dialog
        // is built for the given item.
        if (shareDialog != null && shareDialog.isShowing()) return;
        shareDialog = new ShareDialog(getContext(), newsItem);
        shareDialog.show();
    }
}
