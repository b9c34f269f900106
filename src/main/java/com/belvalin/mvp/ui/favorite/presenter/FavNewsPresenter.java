/*
 * Loads the user's bookmarks from the local NewsItemStore and from FavoriteApi, merging server
 * pages into the view's adapter. Local data is tried first, and an empty local result starts a
 * server fetch. Server items are marked liked and exchange flags, rank and counts with matching
 * listed items; only new ones are appended and stored. Older pages use the last listed item's
 * extraText as cursor, and on detach stored items past the first 100 listed are deleted.
 */
package com.belvalin.mvp.ui.favorite.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.analytics.LogManager;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.NewsListCallback;
import com.belvalin.mvp.news.data.NewsItemStore;
import com.belvalin.mvp.ui.main.newslist.presenter.BaseNewsPresenter;
import com.belvalin.mvp.ui.main.newslist.view.NewsListView;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.FavoriteApi;
import com.belvalin.utils.ListUtils;
import com.simple.database.callback.DbCallback;

import java.util.List;

public class FavNewsPresenter extends BaseNewsPresenter {
    NewsItemStore localStore = new NewsItemStore();
    FavoriteApi serverSource = ApiFactory.createFavoriteApi();

    // Remaps some item types for display in the list.
    private void filterByCategory(List<NewsItem> items) {
        for (NewsItem item : items) {
            if (item.type == 22) {
                item.type = 15;
            }
            if (item.type == 40) {
                item.type = 39;
            }
        }
    }

    /**
     * Equality is NewsItem.equals, used by both indexOf and removeAll. For example, with A and B
     * listed and the server returning B and C, the listed B takes the server counts, which are
     * also written to the store, and only C is appended with rank 0 and saved; a listed match with
     * an empty source name gets no exchange but its copy is still dropped.
     */
    private void mergeWithCurrent(List<NewsItem> list) {
        if (getView() == null) {
            return;
        }

        if (ListUtils.isEmpty(list)) {
            return;
        }

        NewsListAdapter adapter = getView().getAdapter();
        if (adapter == null) {
            return;
        }

        List<NewsItem> current = adapter.getItems();
        for (NewsItem item : list) {
            item.liked = true;
            int index = current.indexOf(item);
            if (index >= 0) {
                NewsItem existItem = current.get(index);
                if (!TextUtils.isEmpty(existItem.getSourceName())) {
                    item.copyFlags(existItem);
                    item.rank = existItem.rank;
                    existItem.likeCount = item.likeCount;
                    existItem.commentCount = item.commentCount;

                    // Update counts in local storage.
                    NewsItemStore.getInstance().updateIntColumn(item, "like_count", item.likeCount);
                    NewsItemStore.getInstance().updateIntColumn(item, "comment_count", item.commentCount);
                }
            } else {
                item.rank = 0;
            }
        }

        // Only add items not already in the adapter.
        list.removeAll(current);
        adapter.addItems(list);
        // Only the new items are inserted; updated duplicates were already written column by
        // column above.
        saveToLocal(list);
    }

    private void saveToLocal(List<NewsItem> items) {
        if (ListUtils.isNotEmpty(items)) {
            localStore.insertAll(items);
        }
    }

    /**
     * Returns "" when there is no view, adapter or item, which loadOlderNewsFromServer treats as
     * nothing more to fetch.
     */
    private String getLastItemCursor() {
        if (getView() == null) {
            return "";
        }

        if (getView().getAdapter() == null) {
            return "";
        }

        int lastIndex = getView().getAdapter().getItemCount() - 1;
        if (lastIndex < 0) {
            return "";
        }

        NewsItem item = getView().getAdapter().getItem(lastIndex);
        return item.extraText;
    }

    private void trimOldItems() {
        // Remove some older items.
        if (getView() == null) {
            return;
        }

        if (getView().getAdapter() == null) {
            return;
        }

        List<NewsItem> items = getView().getAdapter().getItems();
        // Deletes only from local storage; with 130 listed items, the 30 at positions 100 to 129
        // are removed from the store while the adapter keeps showing them.
        int feedbackCount = 100;
        int total = items.size();

        if (total > feedbackCount) {
            List<NewsItem> list = items.subList(feedbackCount, total);
            localStore.deleteItems(list);
        }
    }

    @Override
    public void attach(Context context, NewsListView view) {
        super.attach(context, view);
        dedupEnabled = true;
    }

    @Override
    public void detach() {
        // Runs before super.detach, since trimOldItems reaches the list through getView().
        trimOldItems();
        super.detach();
    }

    public void fetchFromServer() {
        // Without network the refresh is ended at once and no request is made.
        if (!hasNetwork()) {
            if (getView() != null) {
                getView().onRefreshComplete();
            }
            return;
        }

        if (getView() != null) {
            getView().onRefreshStart();
        }

        serverSource.getFavorites(new NewsListCallback() {
            @Override
            public void onResult(ApiError error, List<NewsItem> data) {
                if (getView() != null) {
                    // Placeholders are cleared and the refresh ended before the null check, so a
                    // call with no data still stops the refresh.
                    clearPlaceHolderItems();
                    getView().onRefreshComplete();
                    LogManager.getInstance().flushSoon();

                    if (data == null) {
                        return;
                    }
                    mergeWithCurrent(data);
                    handleError(error);
                    getView().onRefreshComplete();
                    getView().showError();
                }
            }
        });
    }

    public void loadFavoriteNews() {
        if (getView() != null) {
            getView().onRefreshStart();
        }

        // A non-empty local list ends the refresh and is shown; an empty one starts
        // fetchFromServer, which ends the refresh itself. Either way the list passes through
        // filterByCategory and addNewsToHead.
        localStore.loadAll(new DbCallback<List<NewsItem>>() {
            @Override
            public void onResult(List<NewsItem> list) {
                if (getView() != null) {
                    if (!ListUtils.isEmpty(list)) {
                        // got from local, access this list.
                        getView().onRefreshComplete();
                        clearPlaceHolderItems();
                    } else {
                        // nothing to show, pulls from server immediately.
                        fetchFromServer();
                    }

                    filterByCategory(list);
                    addNewsToHead(list);
                }
            }
        });
    }

    public void loadOlderNewsFromServer() {
        String cursor = getLastItemCursor();
        // An empty cursor or missing network ends the load-more state through loadMore without a
        // request.
        if (TextUtils.isEmpty(cursor)) {
            if (getView() != null) {
                getView().loadMore();
            }
            return;
        }

        if (!hasNetwork()) {
            if (getView() != null) {
                getView().loadMore();
            }
            return;
        }

        serverSource.getFavoritesByTag(cursor, new NewsListCallback() {
            @Override
            public void onResult(ApiError error, List<NewsItem> result) {
                if (getView() != null) {
                    if (ListUtils.isNotEmpty(result)) {
                        mergeWithCurrent(result);
                    }
                    getView().loadMore();
                    handleError(error);
                }
            }
        });
    }
}
