/*
 * Inserts native ads into the view's news list. requestNativeAd finds the first item for which
 * isClicked is true and asks one of two dispatchers for an ad: the primary one when that item is
 * seen, the secondary otherwise. The loaded ad comes back through onLoadNativeAd, which puts it
 * directly after an isClicked item, scanning from the end or the start as the most recent request
 * chose. Both dispatchers are created in attach, rebuilt when a CounterBox event with value 1
 * arrives, and destroyed in detach.
 */
package com.belvalin.mvp.ui.main.newslist.presenter;

import android.content.Context;

import com.belvalin.ad.dispatch.AdDispatcher;
import com.belvalin.ad.listener.AdLoadListener;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.analytics.model.CounterBox;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.newslist.view.NewsListView;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class ListAdPresenter extends BasePresenter<NewsListView> implements AdLoadListener {

    private AdDispatcher primaryAdLoader;
    private AdDispatcher secondaryAdLoader;

    @Override public void attach(Context context, NewsListView newsListView) {
        super.attach(context, newsListView);
        EventBus.getDefault().register(this);
        primaryAdLoader = AdDispatcher.createPrimary(context, this);
        secondaryAdLoader = AdDispatcher.create(context, this);
    }

    @Override public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
        primaryAdLoader.destroy();
        secondaryAdLoader.destroy();
    }

    /**
     * EventBus delivers this on the main thread, matched by the method name; value 1 destroys both
     * dispatchers and creates new ones.
     */
    public void onEventMainThread(CounterBox event) {
        if (event.value == 1) {
            if (primaryAdLoader != null) {
                primaryAdLoader.destroy();
            }
            if (secondaryAdLoader != null) {
                secondaryAdLoader.destroy();
            }
            primaryAdLoader = AdDispatcher.createPrimary(getContext(), this);
            secondaryAdLoader = AdDispatcher.create(getContext(), this);
        }
    }

    @Override public void onLoadNativeAd(NewsItem item, BaseAdLoader nativeAdLoader) {
        if (getView() == null) {
            return;
        }
        if (getView().getAdapter() == null) {
            return;
        }
        // No ad is inserted while the adapter has a placeholder in second position.
        if (getView().getAdapter().hasPlaceholderAtSecond()) {
            return;
        }
        List<NewsItem> items = getView().getAdapter().getItems();
        // searchFromEnd holds the flag from the latest requestAd call, whichever request this ad
        // answers; the contains check stops the same ad being inserted twice.
        if (searchFromEnd) {
            for (int i = items.size() - 1; i > 0; i--) {
                NewsItem current = items.get(i);
                if (current.isClicked() && !items.contains(item)) {
                    insertAd(items, current, i, item);
                    break;
                }
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                NewsItem current = items.get(i);
                if (current.isClicked() && !items.contains(item)) {
                    insertAd(items, current, i, item);
                    break;
                }
            }
        }
    }

    /**
     * Marks the anchor item expired, inserts the ad right after it and notifies a one-row
     * insertion. Example: an anchor at index 3 puts the ad at index 4.
     */
    private void insertAd(List<NewsItem> items, NewsItem current, int i, NewsItem item) {
        current.expired = true;
        items.add(i + 1, item);
        getView().getAdapter().notifyItemRangeInserted(i + 1, 1);
    }

    public void requestNativeAdForCacheNews(String key, List<NewsItem> items) {
        for (Integer index : findAdSlots(items)) {
            index.intValue();
        }
    }

    /**
     * Collects at most the first two indexes of isClicked items. Example: such items at 1, 4 and 7
     * give [1, 4].
     */
    private List<Integer> findAdSlots(List<NewsItem> items) {
        List<Integer> result = new LinkedList<>();
        for (int i = 0; i < items.size(); i++) {
            NewsItem current = items.get(i);
            if (current.isClicked()) {
                if (result.size() < 2) {
                    result.add(i);
                }
            }
        }
        return result;
    }

    /**
     * Written by requestAd and read when the ad arrives in onLoadNativeAd.
     */
    boolean searchFromEnd = false;

    public void requestNativeAd(String key, List<NewsItem> items, boolean searchFromEnd) {
        int index = indexOfAdSlot(items);
        // With no isClicked item, indexOfAdSlot returns -1 and no ad is requested.
        if (index != -1) {
            requestAd(key, items.get(index), searchFromEnd);
        }
    }

    private void requestAd(String key, NewsItem item, boolean searchFromEnd) {
        AdDispatcher adLoader =
                item.seen ? primaryAdLoader : secondaryAdLoader;
        this.searchFromEnd = searchFromEnd;
        // The request carries the anchor's link and its seen flag along with the key.
        adLoader.requestAdFlagged(item.link, key, item.seen);
    }

    private int indexOfAdSlot(List<NewsItem> items) {
        for (int i = 0; i < items.size(); i++) {
            NewsItem newsItem = items.get(i);
            if (newsItem.isClicked()) {
                return i;
            }
        }
        return -1;
    }
}
