/*
 * Merges incoming news into the view's adapter and keeps a "last read position" marker item in
 * place. New items are filtered by category and, if dedup is on, stripped of items already shown.
 * They are then put on top by addNewsToHead or at the bottom by appendNews; when they go on top,
 * one reused marker item is moved so it sits above the previous head. attach creates the
 * repository that caching, deletion and media-state updates use, and registers a local broadcast
 * receiver that redraws the list on font-size changes; detach unregisters it. On an empty list,
 * showPlaceHolderItems adds six loading rows, once per presenter.
 */
package com.belvalin.mvp.ui.main.newslist.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.analytics.model.MediaState;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.news.data.NewsItemStore;
import com.belvalin.mvp.news.data.NewsRepository;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.newslist.view.NewsListView;
import com.belvalin.res.R;
import com.belvalin.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseNewsPresenter extends BasePresenter<NewsListView> {
    /**
     * An empty category turns filtering off; otherwise only items whose recTag equals it survive
     * filterByCategory.
     */
    protected String category = "";
    /**
     * Stays null until attach calls createNewsStore, so cacheNews, deleteNewsFromCache and
     * updateMediaState need attach to have run first.
     */
    protected NewsRepository newsStore = null;
    protected volatile AtomicBoolean pendingLoad = new AtomicBoolean(false);
    protected boolean isVideoBottomTab;
    public static final String FONT_SIZE_CHANGE_ACTION = "com.belvalin.fontsize.change";

    /**
     * If the adapter's first item is a video or joke after the merge, the view shows load-more
     * instead of being told the count of new items.
     */
    protected void onNewsLoaded(List<NewsItem> newsItems) {
        if (!ListUtils.isEmpty(newsItems) && getView() != null) {
            addNewsToHead(newsItems);
            NewsItem first = getView().getAdapter().getFirstItem();
            if (first != null && first.isVideoOrJoke()) {
                getView().showLoadMore();
                return;
            }
            getView().onNewItemsLoaded(newsItems.size());
        }
    }

    /**
     * Removes non-matching items in place through the iterator and leaves null entries in the
     * list. Example: category "sports" with recTags "sports" and "music" keeps only the first
     * item.
     */
    private void filterByCategory(List<NewsItem> newsItems) {
        if (newsItems == null || newsItems.size() == 0) {
            return;
        }
        if (TextUtils.isEmpty(category)) {
            return;
        }
        Iterator<NewsItem> iterator = newsItems.iterator();
        while (iterator.hasNext()) {
            NewsItem next = iterator.next();
            if (next == null) {
                continue;
            }
            if (!next.recTag.equals(category)) {
                iterator.remove();
            }
        }
    }

    protected NewsRepository createNewsStore() {
        return NewsRepository.create();
    }

    /**
     * Works on the old list before new items are prepended: it removes every copy of the marker,
     * then puts it back at index 0 if any old items remain. Example: old [A, marker, B] with 3 new
     * items becomes [marker, A, B]. It does nothing when addCount is 0, for instance when
     * filtering or dedup removed every new item.
     */
    protected void refreshPlaceHolder(List<NewsItem> adding, int addCount) {
        if (addCount > 0) {
            NewsItem placeHolder = getPlaceHolder();
            while (adding.contains(placeHolder)) {
                adding.remove(placeHolder);
            }
            if (adding.size() > 0) {
                adding.add(0, placeHolder);
            }
        }
    }

    /**
     * Add some news to the head of current list.
     */
    public void addNewsToHead(List<NewsItem> news) {
        if (getView() == null) {
            return;
        }
        if (news == null) {
            return;
        }
        filterByCategory(news);
        NewsListAdapter adapter = getView().getAdapter();
        List<NewsItem> oldNews = adapter.getItems();
        removeExistNews(news, oldNews);
        // hasItems sets how many old items count as content; a subclass can raise the threshold.
        if (hasItems(oldNews.size())) {
            refreshPlaceHolder(oldNews, news.size());
        }
        adapter.addItemsToTop(news);
        // Type 4 is the marker's type set in getPlaceHolder, so when the old list's first item is
        // the marker, the marker is removed from that list.
        if (oldNews.size() > 0) {
            if (oldNews.get(0).type == 4) {
                oldNews.remove(getPlaceHolder());
            }
        }
    }

    public void clearPlaceHolderItems() {
        NewsListAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.clearIfPlaceholder();
        }
    }

    protected NewsListAdapter getAdapter() {
        if (getView() == null) {
            return null;
        }
        return getView().getAdapter();
    }

    protected void cacheNews(List<NewsItem> cached) {
        // Skipped when the cache feature is off or the list is empty; each item is inserted on its
        // own.
        if (FeatureConfig.isCacheEnabled() && ListUtils.isNotEmpty(cached)) {
            for (NewsItem newsItem : cached) {
                newsStore.insert(newsItem);
            }
        }
    }

    protected List<NewsItem> getNewsList() {
        if (getAdapter() != null) {
            return getAdapter().getItems();
        }
        // With no view or adapter this returns an immutable empty list, so callers must not add to
        // it.
        return Collections.emptyList();
    }

    protected boolean hasItems(int length) {
        return length > 0;
    }

    /**
     * The one marker instance, created lazily by getPlaceHolder.
     */
    protected NewsItem placeHolder;

    /**
     * Marker item that shows the last read position in the list.
     */
    protected NewsItem getPlaceHolder() {
        // Every call returns the same object with its fields reset, so repeated calls compare and
        // remove the same item.
        if (placeHolder == null) {
            placeHolder = NewsItem.createEmpty();
        }
        placeHolder.channelId = getString(
                R.string.last_read_position);
        placeHolder.newsId = "no-id-mark";
        placeHolder.type = 4;
        return placeHolder;
    }

    public void setIsVideoBottomTab(boolean isVideoBottomTab) {
        this.isVideoBottomTab = isVideoBottomTab;
    }

    /**
     * delete news after it is reported
     */
    public void deleteAfterReport(NewsItem item) {
        // The item is always deleted from the repository by newsId; liked items are also deleted
        // from the shared NewsItemStore.
        deleteNewsFromCache(item);
        if (item.liked)
            NewsItemStore.getInstance().delete("id=?", new String[]{item.newsId});
    }

    public void deleteNewsFromCache(NewsItem item) {
        newsStore.delete("id=?", new String[]{item.newsId});
    }

    @Override
    public void attach(Context context, NewsListView newsListView) {
        super.attach(context, newsListView);
        newsStore = createNewsStore();
        // The receiver registered here is unregistered in detach before super.detach runs.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(fontSizeReceiver, new IntentFilter(FONT_SIZE_CHANGE_ACTION));
    }

    @Override
    public void detach() {
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(fontSizeReceiver);
        super.detach();
    }

    /**
     * Redraws every row when FONT_SIZE_CHANGE_ACTION is broadcast locally.
     */
    BroadcastReceiver fontSizeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAdapter();
        }
    };

    void refreshAdapter() {
        getView().getAdapter().notifyDataSetChanged();
    }

    /**
     * If dedup is enabled, removes from the given news items those already in the old list.
     */
    public void removeExistNews(List<NewsItem> news, List<NewsItem> oldNews) {
        // removeAll relies on NewsItem.equals and changes the incoming list in place; dedupEnabled
        // is false by default.
        if (oldNews != null && news != null && dedupEnabled) {
            news.removeAll(oldNews);
        }
    }

    public void appendNews(List<NewsItem> news) {
        if (getView() == null) {
            return;
        }
        if (getView().getAdapter() == null) {
            return;
        }
        // This follows the same filtering and dedup steps as addNewsToHead but does not touch the
        // marker.
        filterByCategory(news);
        NewsListAdapter adapter = getView().getAdapter();
        removeExistNews(news, adapter.getItems());
        adapter.addItems(news);
    }

    protected boolean dedupEnabled = false;



    protected boolean localNews = false;



    public void setCategory(String category) {
        this.category = category;
    }

    public void setLocalNews(boolean localNews) {
        this.localNews = localNews;
    }


    /**
     * Set true after the first fill, and this class never resets it, so loading rows are added at
     * most once.
     */
    public boolean isPlaceHolderShowed = false;

    public void showPlaceHolderItems() {
        if (isPlaceHolderShowed) {
            return;
        }
        NewsListAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        // Adds rows only when the adapter holds nothing but footers, that is, no real items.
        if (adapter.getItemCount() == adapter.getFooterCount()) {
            List<NewsItem> placeholders = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                placeholders.add(NewsItem.createLoading());
            }
            adapter.addItems(placeholders);
            isPlaceHolderShowed = true;
        }
    }

    public void updateMediaState(MediaState state) {
        // Items whose tagline equals the title and whose source name is not empty get boolFlag set
        // to the loading state, and each is saved by newsId; the whole list is then redrawn. An
        // empty title changes nothing.
        if (TextUtils.isEmpty(state.title)) {
            return;
        }
        if (getView().getAdapter() == null) {
            return;
        }
        for (NewsItem newsItem : getView().getAdapter().getItems()) {
            if (newsItem.tagline.equals(state.title) && !TextUtils.isEmpty(newsItem.getSourceName())) {
                newsItem.boolFlag = state.loading;
                newsStore.update(newsItem, "id=?", new String[]{newsItem.newsId});
            }
        }
        getView().getAdapter().notifyDataSetChanged();
    }
}
