/*
 * Drives a news list screen: it shows cached items, fetches fresh ones, pages older ones and
 * merges each result into the list adapter. showNews is the entry point. An unregistered device
 * first fetches categories and then fetches news; a registered one goes through loadNewsIfNeeded,
 * which preloads the cache and checks the refresh interval. Responses reach one of two
 * NewsResponseCallback instances (refresh or load-more), which cancel the pending timeout and pass
 * the items to handleNewsResult. That method dedups, ranks, stores and shows them, then sets the
 * cursor that loadOlderNews pages from. attach must run before any load, because it configures
 * newsStore.
 */
package com.belvalin.mvp.ui.main.newslist.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.tracking.PendingEventCounter;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.Callback;
import com.belvalin.callback2.NewsListCallback;
import com.belvalin.config.AutoLocationStore;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.config.UserConfig;
import com.belvalin.cache2.FavDraftDao;
import com.belvalin.facebook.User;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.ActionEvents;
import com.belvalin.log.upload.AppUploader;
import com.belvalin.mvp.news.data.NewsItemStore;
import com.belvalin.mvp.ui.main.newslist.presenter.listhelper.LastNewsFinder;
import com.belvalin.mvp.ui.main.newslist.presenter.listhelper.PositionCounter;
import com.belvalin.mvp.ui.main.newslist.presenter.listhelper.RefreshTimeChecker;
import com.belvalin.mvp.ui.main.newslist.presenter.listhelper.ScrollVisibilityHandler;
import com.belvalin.mvp.ui.main.newslist.utils.RecNewsPreloader;
import com.belvalin.mvp.ui.main.newslist.view.NewsListView;
import com.belvalin.mvp.ui.newsdetail.tracking.ArticleEventLogger;
import com.belvalin.net.ApiError;
import com.belvalin.news.NewsCategoryLoader;
import com.belvalin.network.NetworkManager;
import com.belvalin.channel.filter.OfflineChannelStore;
import com.belvalin.push.common.PushRegistrar;
import com.belvalin.res.R;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.toast.LocationNewsManager;
import com.simple.database.callback.DbCallback;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class NewsListPresenter extends BaseNewsPresenter {

  /**
   * Static, so it is shared by every presenter instance; it is true while the first-time category
   * fetch is in flight, which stops showNews from starting a second one, and is reset by that
   * fetch's response or by the timeout.
   */
  private static boolean registering;

  /**
   * Start time of the current load; logLoadShowTime subtracts it from the current time to get the
   * display delay.
   */
  private long loadingShowTime;

  // Because of many news (>= 5) cached, then most of cached news have created,
  // we need to clean old cached news only once.
  private boolean newsCleared = false;
  /**
   * Holds both the 50 ms refresh-start post and the 20 s timeout; every response calls
   * removeCallbacksAndMessages(null), which cancels both.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * True from fetchNewsFromServer until a non-load-more result; it picks which callback the
   * timeout reports to and keeps filterByCategory from starting a duplicate fetch.
   */
  private boolean isRefreshing;

  protected ListAdPresenter adPresenter = new ListAdPresenter();
  protected ScrollVisibilityHandler scrollTracker = new ScrollVisibilityHandler();

  com.belvalin.db.callback.NewsListCallback offlineCallback = new OfflineNewsCallback();

  /**
   * The two callbacks differ only in the loadMore flag passed on to handleNewsResult.
   */
  private NewsResponseCallback refreshCallback = new NewsResponseCallback();
  private NewsResponseCallback loadMoreCallback = new NewsResponseCallback(true);

  /**
   * Paging cursor taken from the last result; while it is empty, loadOlderNews uses loadMoreOrStop
   * instead of a cursor query.
   */
  private String nextCursor = "";

  private PositionCounter positionHelper = new PositionCounter();
  /**
   * Static, so the last refresh time per category is shared by all instances.
   */
  protected static RefreshTimeChecker refreshTimeChecker = new RefreshTimeChecker();
  private LastNewsFinder newsRefreshHelper = null;

  /**
   * keepCurrent true still preloads the cache but skips the network fetch.
   */
  public void showNews(String category, boolean keepCurrent) {
    this.category = category;
    ensureHelper();
    initDefaultUser();

    if (isNotLoggedIn()) {
      if (!registering) {  // Only for first time.
        showRefreshStart();
        registerDeviceAtFirstTime(this.category);
      }
    } else {
      if (!loadNewsIfNeeded(keepCurrent)) {
        return;
      }

      requestType = 0;
      fetchNewsFromServer(this.category);
    }
  }

  private int requestType = -1;

  /**
   * Acts only when the stored upload id is non-empty and equals a fixed constant; it then resets
   * the device id, registration flag, user and auto-location. Any other id returns with no change.
   */
  private static void initDefaultUser() {
    String md5Id = DeviceUserStore.getInstance().getDeviceIdForUpload();

    if (!TextUtils.isEmpty(md5Id)) {
      if (!md5Id.equals("d41d8cd98f00b204e9800998ecf8427e")) {
        return;
      }

      BelvaLinApp.getInstance();
      DeviceUserStore.getInstance().setDeviceUniqueId(DeviceUserStore.getInstance().getDeviceIdForUpload());
      DeviceUserStore.getInstance().setRegistered(false);
      DeviceUserStore.getInstance().saveUser(new User());
      AutoLocationStore.getInstance().clearLocation();
      AutoLocationStore.getInstance().setAutoLocationStatus("");

      // The stored news and favourite/draft rows are deleted on a new thread, so the caller does
      // not wait for the database work.
      new Thread() {
        @Override
        public void run() {
          NewsItemStore.getInstance().deleteAll();
          new FavDraftDao().deleteAll();
        }
      }.start();
    }
  }
  /**
   * Returns true only when the category is non-empty, a network is present, keepCurrent is false
   * and the refresh checker says a refresh is due. An empty category just ends the refresh UI. The
   * cache is preloaded before the time check, so the list has content while any fetch runs.
   */
  protected boolean loadNewsIfNeeded(boolean keepCurrent) {

    if (TextUtils.isEmpty(this.category)) {

      if (getView() != null) {
        getView().onRefreshComplete();
      }

      return false;
    }

    if (!hasNetwork()) {
      loadFromCacheOrNetwork();
      return false;
    }

    preloadNews();

    if (keepCurrent) {
      return false;
    }

    return refreshTimeChecker.shouldRefresh(getContext(), this.category);
  }

  /**
   * Reached with no network: when the offline flag is set, only the recommend channel loads
   * downloaded channels; otherwise the category cache is shown.
   */
  private void loadFromCacheOrNetwork() {

    if (NetworkManager.getInstance().isOffline()) {

      if (isRecommendChannel()) {
        loadOfflineRecommended();
      }
    } else {
      preloadNews();
    }
  }

  private boolean isRecommendChannel() {
    // Matches the category, lowercased, against the R.string.rec text.
    return !TextUtils.isEmpty(category) && category.toLowerCase().equals(getString(R.string.rec));
  }

  /**
   * Deletes the category's cached rows before loading the downloaded channels, so the offline
   * result replaces them; preloadNews then runs after that result is delivered.
   */
  private void loadOfflineRecommended() {
    Set<String> ids =
        OfflineChannelStore.getInstance().getDownloadedChannels(getContext());

    newsStore.deleteByCategory(category);

    newsStore.loadNewsByIds(ids, new OfflineNewsCallback() {
      @Override
      public void onResult(List<NewsItem> offlineNews) {
        super.onResult(offlineNews);
        preloadNews();
      }
    });
  }

  /**
   * Returns at once after a server result has been handled (newsCleared) or while a cached load is
   * pending. The recommend channel shows preloaded items when any exist; otherwise placeholders
   * appear and the category is read from the store. Both paths end in filterByCategory.
   */
  final void preloadNews() {

    if (newsCleared) {
      return;
    }

    if (pendingLoad.get()) {
      return;
    }

    List<NewsItem> recNews = RecNewsPreloader.consumeRecNews();

    DebugLog.logError("", "### =====>  preload rec news : " + recNews.size());

    if (isRecommendChannel() && ListUtils.isNotEmpty(recNews)) {
      filterByCategory(recNews);

      LogManager.getInstance().flushSoon();

      RecNewsPreloader.consumeRecNews().clear();
      return;
    }

    if (getView() != null) {
      showPlaceHolderItems();
    }

    newsStore.loadCategory(category, new DbCallback<List<NewsItem>>() {
      @Override
      public void onResult(List<NewsItem> news) {

        filterByCategory(news);
        LogManager.getInstance().flushSoon();
      }
    });
  }

  private void removeMarkerIfPresent(NewsListAdapter adapter) {
    if (indexOfMarker(adapter.getItems()) != -1) {
      adapter.removeMarker();
    }
  }

  /**
   * Linear scan for the first item of type 35; returns -1 when there is none.
   */
  private int indexOfMarker(List<NewsItem> items) {
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).type == 35) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Removes the adapter's first type-35 item; when the incoming list has no type-35 item, all
   * type-35 rows are also deleted from the store.
   */
  private void updateMarkers(NewsListAdapter adapter, List<NewsItem> latestNews) {
    int index = indexOfMarker(adapter.getItems());
    if (index != -1) {
      adapter.removeItemAt(index);
    }

    if (indexOfMarker(latestNews) == -1) {
      final String where = "type=?";
      final String[] selectionArgs = {String.valueOf(35)};
      newsStore.delete(where, selectionArgs);
    }
  }

  @Override
  public void attach(Context context, NewsListView listView) {
    super.attach(context, listView);
    adPresenter.attach(context, listView);
    scrollTracker.attach(context, listView);

    // The store gets the presenter's local-news, video-tab and category settings here, before any
    // load uses them.
    newsStore.setLocalNews(localNews);
    newsStore.setVideoBottomTab(isVideoBottomTab);
    // the list whose impressions an offline load refreshes
    newsStore.setSource(category);
  }

  /**
   * Does nothing unless the offline flag is set, and clears that flag once the load has started.
   */
  public void loadOfflineNewsManually() {
    if (!NetworkManager.getInstance().isOffline()) {
      return;
    }

    Set<String> ids =
        OfflineChannelStore.getInstance().getDownloadedChannels(getContext());

    newsStore.loadNewsByIds(ids, offlineCallback);

    NetworkManager.getInstance().setOffline(false);
  }

  /**
   * Ignores results that arrive after the view is gone. The refresh UI ends and placeholders go
   * first, then items are ranked and stored, shown, and the location item is rebuilt. The offline
   * flag is cleared only when items came back.
   */
  class OfflineNewsCallback implements com.belvalin.db.callback.NewsListCallback {

    @Override
    public void onResult(List<NewsItem> news) {
      if (getView() == null) {
        return;
      }

      getView().onRefreshComplete();
      clearPlaceHolderItems();
      prepareNewNews(news);
      onNewsLoaded(news);
      if (getView().getAdapter() != null) {
        LocationNewsManager.getInstance().removeLocationItem(getView().getAdapter());
        LocationNewsManager.getInstance().handleRecommendTab(getContext(), category, getView().getAdapter());
      }
      getView().onFetchStart();
      if (ListUtils.isNotEmpty(news)) {
        NetworkManager.getInstance().setOffline(false);
      }
    }
  }

  /**
   * New items get a rank one above the first adapter item's rank, or 0 when the list is empty. For
   * example, a first item of rank 4 gives every new item rank 5, with order 0..n-1 by index,
   * before all of them are inserted into the store.
   */
  private void prepareNewNews(List<NewsItem> news) {
    if (ListUtils.isEmpty(news)) {
      return;
    }

    NewsListAdapter adapter = getAdapter();
    int position;

    if (adapter == null || adapter.getItems().size() <= 0) {
      position = 0;
    } else {
      position = adapter.getItems().get(0).rank + 1;
      positionHelper.increment();
    }

    for (int i = 0; i < news.size(); i++) {
      NewsItem item = news.get(i);
      item.order = i;
      item.rank = position;
      item.online = true;
    }

    newsStore.insertAll(news);
  }

  /**
   * Sets pendingLoad so later preloadNews calls return at once. An empty cache starts a server
   * fetch unless one is already running; otherwise placeholders go, the items are appended with
   * cache ads and the location item, and the list is restored.
   */
  protected void filterByCategory(List<NewsItem> news) {
    pendingLoad.set(true);

    if (getView() != null) {
      getView().showError();
    }

    if (ListUtils.isEmpty(news)) {

      if (!isRefreshing) {
        fetchNewsFromServer(category);
      }

      return;
    }

    clearPlaceHolderItems();

    if (getView() != null && getView().getAdapter() != null) {
      LocationNewsManager.getInstance().removeLocationItem(getView().getAdapter());
      appendNews(news);
      adPresenter.requestNativeAdForCacheNews(category, news);
      LocationNewsManager.getInstance().handleRecommendTab(getContext(), category, getView().getAdapter());
    }

    if (getView() != null) {
      getView().restoreNewsList();
    }
  }

  private boolean tapRefresh = false;

  // Do once only.
  public boolean canCleanCache(List<NewsItem> news) {
    if (news == null) {
      return false;
    }

    return !newsCleared && news.size() >= 5;
  }

  /**
   * Resetting newsCleared and pendingLoad lets the next attach preload the cache again.
   */
  @Override
  public void detach() {
    super.detach();

    newsCleared = false;
    pendingLoad.set(false);
    scrollTracker.release();
    adPresenter.detach();
  }

  protected boolean isNotLoggedIn() {
    return !DeviceUserStore.getInstance().isRegistered();
  }

  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    scrollTracker.onScrolled(recyclerView, dx, dy);
  }

  /**
   * With a cursor, the page after it is loaded through loadMoreCallback under the same 20 s
   * timeout.
   */
  public void loadOlderNews(String category) {
    this.category = category;

    if (TextUtils.isEmpty(nextCursor)) {
      loadMoreOrStop();
      return;
    }

    FlurryAgent.logEvent("rf_load_show_time", true);
    loadingShowTime = System.currentTimeMillis();

    startRequestTimeout();

    newsStore.loadNewsAfter(category, nextCursor, loadMoreCallback);
    logNewsEvent(category, "old", false);

    FlurryAgent.endTimedEvent("loadmore_time");
    FlurryAgent.logEvent("loadmore_time", true);
  }

  /**
   * With an empty adapter it only ends the load-more UI; otherwise it reloads the category through
   * the load-more callback.
   */
  private void loadMoreOrStop() {
    NewsListAdapter adapter = getAdapter();
    if (adapter == null || adapter.getItems().size() <= 0) {

      if (getView() != null) {
        getView().loadMore();
      }

      return;
    }

    startRequestTimeout();
    newsStore.loadNews(category, loadMoreCallback);
  }

  /**
   * With no network it ends the refresh UI and clears tapRefresh. Otherwise it schedules the
   * refresh UI, marks the refresh running, arms the timeout and loads through refreshCallback.
   */
  public void fetchNewsFromServer(String category) {
    if (!hasNetwork()) {
      finishRefresh();
      tapRefresh = false;
      return;
    }

    postDelayedRefresh();

    FlurryAgent.logEvent("rf_load_show_time", true);
    loadingShowTime = System.currentTimeMillis();

    isRefreshing = true;

    startRequestTimeout();
    newsStore.loadNews(category, refreshCallback);

    logNewsEvent(category, "new", tapRefresh);

    FlurryAgent.endTimedEvent("refresh_time");
    FlurryAgent.logEvent("refresh_time", true);
  }

  private void finishRefresh() {
    if (getView() != null) {
      getView().onRefreshComplete();
      if (getAdapter() != null) {
        getAdapter().clearIfPlaceholder();
      }
    }
  }

  /**
   * A response within 50 ms clears this post, so the spinner is never shown.
   */
  private void postDelayedRefresh() {
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        showRefreshStart();
      }
    }, 50L);
  }

  private void showRefreshStart() {
    if (getView() != null) {
      getView().onRefreshStart();
    }

    showPlaceHolderItems();
  }

  private void ensureHelper() {
    if (newsRefreshHelper == null) {
      newsRefreshHelper = createHelper();
    }
  }

  /**
   * Built once with the adapter present at that time and reused afterwards, which also supplies
   * the paging cursor.
   */
  private LastNewsFinder createHelper() {
    if (newsRefreshHelper == null) {
      newsRefreshHelper = new LastNewsFinder(getAdapter(), isRecommendChannel());
    }

    return newsRefreshHelper;
  }

  /**
   * A successful category fetch clears the handler, which drops the timeout, then fetches news and
   * starts the push service. A failure only clears the handler and ends the refresh UI.
   */
  private void registerDeviceAtFirstTime(String category) {
    registering = true;

    startRequestTimeout();
    NewsCategoryLoader.fetchCategories(new Callback<List<ChannelItem>>() {
      @Override
      public void onResult(ApiError error, List<ChannelItem> channelItems) {
        registering = false;

        if (error == null && channelItems != null) {
          requestType = 1;
          handler.removeCallbacksAndMessages(null);
          fetchNewsFromServer(category);
          PushRegistrar.startPushService(BelvaLinApp.getInstance(), "NewsListPresenter_registerDeviceAtFirstTime");
        } else {
          handler.removeCallbacksAndMessages(null);
          finishRefresh();
        }
      }
    });
  }

  // Reports a timeout to the pending callback if no response arrives within 20 seconds.
  private void startRequestTimeout() {
    // When it fires, it clears registering and the store's pending request, then sends error 30001
    // with an empty list to the refresh or load-more callback (chosen by isRefreshing), so the
    // normal result path runs.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        registering = false;
        newsStore.clearPending();

        ApiError error = ApiError.createWith(30001, null);
        NewsListCallback callback = isRefreshing ? refreshCallback : loadMoreCallback;
        callback.onResult(error, Collections.<NewsItem>emptyList());
      }
    }, 20000L);
  }

  /**
   * A negative elapsed time (for example, after a clock change) is not logged.
   */
  private void logLoadShowTime(String category, boolean loadMore) {
    int showTime = (int) (System.currentTimeMillis() - loadingShowTime);
    if (showTime < 0) {
      return;
    }

    // Log performance.
    LogManager.getInstance().addLog(ActionEvents.newsToUiEvent(category, loadMore, showTime));
    FlurryAgent.endTimedEvent("rf_load_show_time");
  }

  /**
   * tapRefresh and, for refreshes, isRefreshing are reset before the view checks, so a detached
   * view still ends the request state. An empty result only updates the UI. Otherwise stale
   * markers are handled, duplicates removed, the items merged, ads requested and the cursor
   * advanced.
   */
  protected void handleNewsResult(boolean loadMore, List<NewsItem> news) {
    tapRefresh = false;
    if (!loadMore) {
      isRefreshing = false;
    }
    PendingEventCounter.getInstance().countPhil();

    if (getView() == null) {
      return;
    }

    if (getContext() == null) {
      return;
    }

    logLoadShowTime(category, loadMore);
    clearPlaceHolderItems();
    updateRefreshUi(loadMore);

    NewsListAdapter adapter = getAdapter();
    // A list still holding a placeholder in second position after an empty result is cleared
    // completely.
    if (adapter != null && adapter.hasPlaceholderAtSecond()
        && ListUtils.isEmpty(news)) {
      adapter.clearItems();
      getView().hideLoadMore();
    }

    if (ListUtils.isEmpty(news)) {
      return;
    }

    if (adapter == null) {
      return;
    }

    getView().hideLoading();

    cleanCacheIfNeeded(loadMore, news);

    // Set even when no cleanup ran, so later preloadNews calls are skipped once fresh items have
    // arrived.
    newsCleared = true;

    updateMarkers(adapter, news);
    removeExistNews(news, adapter.getItems());
    appendOrReplaceNews(loadMore, news);

    if (!loadMore) {
      LocationNewsManager.getInstance().removeLocationItem(adapter);
      LocationNewsManager.getInstance().handleRecommendTab(getContext(), category, getView().getAdapter());
    }

    adPresenter.requestNativeAd(category, news, loadMore);
    nextCursor = createHelper().getLastNewsId();

    removeMarkerIfPresent(adapter);
  }

  public void setTapRefresh(boolean tapRefresh) {
    this.tapRefresh = tapRefresh;
  }

  /**
   * Deletes the category's old cached rows once per attach; the recommend channel also starts an
   * upload first.
   */
  private void cleanCacheIfNeeded(boolean loadMore, List<NewsItem> news) {
    if (canCleanCache(news)) {
      if (isRecommendChannel()) {
        new AppUploader().start();
      }

      newsStore.deleteOldNews(category, loadMore);
      LogManager.getInstance().flushSoon();
      newsCleared = true;
    }
  }

  /**
   * Order matters: the handler is cleared first, so the timeout cannot fire a second result; the
   * items are handled before the error.
   */
  class NewsResponseCallback implements NewsListCallback {

    boolean loadMore;

    public NewsResponseCallback() {

    }

    public NewsResponseCallback(boolean loadMore) {
      this.loadMore = loadMore;
    }

    @Override
    public void onResult(ApiError error, List<NewsItem> news) {
      handler.removeCallbacksAndMessages(null);
      handleNewsResult(loadMore, news);
      NewsListPresenter.this.handleError(error);
      UserConfig.getInstance().setLastOpenAppTime(System.currentTimeMillis());
    }
  }

  /**
   * The start position is computed before the adapter changes; a load-more appends, while a
   * refresh replaces the list through onNewsLoaded and saves the refresh time.
   */
  protected void appendOrReplaceNews(boolean loadMore, List<NewsItem> news) {

    int startPosition = positionHelper.nextIndex(getAdapter(), loadMore);

    if (loadMore) {
      appendNews(news);
    } else {
      isRefreshing = false;
      onNewsLoaded(news);
    }

    PendingEventCounter.getInstance().addMitch(news.size());
    refreshTimeChecker.saveRefreshTime(getContext(), category);

    setItemPositions(news, startPosition);

    moveSpecialNewsToTop(loadMore, getAdapter().getItems());

    getView().showEmpty();

    newsStore.saveAll(news);
    cacheNews(news);
  }

  /**
   * Every item in one batch shares the start rank, orders by its index and is untagged.
   */
  private void setItemPositions(List<NewsItem> news, int startPosition) {
    for (int i = 0; i < news.size(); i++) {
      NewsItem item = news.get(i);
      item.rank = startPosition;
      item.order = i;
      item.tagged = false;
    }
  }

  /**
   * Only on refresh: the last type-17 item in the list moves to index 0. For example, types
   * [3,17,5,17] put the second 17 first.
   */
  private void moveSpecialNewsToTop(boolean loadMore, List<NewsItem> items) {

    if (loadMore) {
      return;
    }

    NewsItem special = null;

    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).type == 17) {
        special = items.get(i);
      }
    }

    if (special != null) {
      items.remove(special);
      items.add(0, special);
    }
  }

  void updateRefreshUi(boolean loadMore) {
    if (loadMore) {
      getView().loadMore();
    } else {
      getView().onRefreshComplete();
    }
  }

  private void logNewsEvent(String category, String type, boolean tapRefresh) {
    ArticleEventLogger.logGetArticles(category, type, tapRefresh);
    AnalyticsEvents.getArticles(category, type, tapRefresh);
  }

}
