/*
 * Hosts a pull-to-refresh, load-more news feed and keeps its rows in step with the rest of the
 * app. onCreateView inflates the layout, registers on the default EventBus, binds views (which
 * builds the recycler view and adapter) and attaches the presenter; the presenter then drives the
 * fragment through the NewsListView callbacks. Refresh and load-more arm a 30-second timeout
 * message on the weak handler, and onRefreshComplete or loadMore cancel it when results arrive.
 * Bus events from detail screens, video players and location updates patch, remove or insert
 * adapter items. Visible rows are reported for impressions a few milliseconds after scrolling
 * stops or the list reloads.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.GotoTopButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.aspsine.irecyclerview.XRecyclerView;
import com.aspsine.irecyclerview.listeners.OnLoadMoreListener;
import com.aspsine.irecyclerview.listeners.OnRefreshListener;
import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.adapters.vh.recycler.news.video.base.VideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.download.VideoPlaybackEvent;
import com.belvalin.adapters.vh.recycler.news.video.player.VideoPlayerBase;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.ArticleHolder;
import com.belvalin.analytics.model.MediaState;
import com.belvalin.analytics.model.NewsItemRef;
import com.belvalin.analytics.model.TypedString;
import com.belvalin.analytics.model.ActivityResult;
import com.belvalin.analytics.model.IntValue;
import com.belvalin.app.ImageDisplayer;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.app.state.StatusHolder;
import com.belvalin.applink.ActionLogSender;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.cricket.CricketMatch;
import com.belvalin.callback2.ClickListener;
import com.belvalin.event.NonBlankText;
import com.belvalin.language.LanguageManager;
import com.belvalin.analytics.LogManager;
import com.belvalin.analytics.impression.ImpressionDispatcher;
import com.belvalin.mvp.news.data.NewsItemStore;
import com.belvalin.mvp.news.data.NewsRepository;
import com.belvalin.mvp.ui.main.fragments.MiniVideoController;
import com.belvalin.mvp.ui.main.newslist.view.NewsListView;
import com.belvalin.mvp.ui.main.newslist.presenter.BaseNewsPresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.VerticalSwipeTracker;
import com.belvalin.mvp.ui.main.newslist.utils.NewsListPlaceholder;
import com.belvalin.mvp.ui.newsdetail.GifDetailActivity;
import com.belvalin.mvp.ui.newsdetail.ImageDetailActivity;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemBus;
import com.belvalin.mvp.ui.special.SpecialNewsActivity;
import com.belvalin.network.NetworkManager;
import com.belvalin.receiver.update.InstallApkReceiver;
import com.belvalin.res.R;
import com.belvalin.source.NewsSourceResolver;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.leakcanary.EventBusRegistry;
import com.belvalin.utils.toast.ToastUtils;
import com.belvalin.widgets.image.LoadingImageView;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;
import com.belvalin.widgets.ptr.BelvaLinHeaderView;
import com.belvalin.widgets.ptr.pulse.BelvaLinFooter;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Subclasses must assign presenter in initPresenter, because onCreateView calls setCategory and
 * attach on it right after that hook.
 */
public abstract class BaseNewsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, NewsListView {
    protected XRecyclerView recyclerView;
    protected View rootView;
    protected NewsListAdapter adapter;
    protected GotoTopButton gotoTopButton;
    /**
     * Posts to the main looper; exposure reports run through it, and onDestroy clears it.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    protected String category = "";
    protected TextView newsCountTips;
    protected View noNewsTips;
    protected BaseNewsPresenter presenter;
    /**
     * Fed touch events only while the empty-list tip is showing; an upward swipe there starts a
     * refresh.
     */
    protected VerticalSwipeTracker swipeTracker = new VerticalSwipeTracker();
    protected LoadingImageView loadingView;
    /**
     * Cleared 500 ms after loadMore; nothing in this class sets it to true.
     */
    protected boolean loadLocked = false;
    /**
     * Carries the tip-animation and timeout messages; it holds the fragment only weakly, so a
     * queued message does not keep the fragment reachable.
     */
    protected WeakFragmentHandler handler = new WeakFragmentHandler(this);
    /**
     * Makes scheduleAttach run at most once per view; onDestroyView resets it so a recreated view
     * can schedule again.
     */
    boolean isAttachScheduled = false;
    LinearLayoutManager layoutManager;
    private ObjectAnimator fadeAnimator;
    private String newsSource;
    /**
     * Set by a NewsItemRef event at position 2 so that the next onPause leaves videos playing;
     * onPause always resets it to false.
     */
    private boolean keepPlayback = false;
    private ViewStub stub;

    /**
     * True only for the "rec" category; setUserVisibleHint uses it to also pause videos when that
     * tab is hidden.
     */
    private boolean showLocateFailed() {
        return "rec".equals(category);
    }

    /**
     * Returns early when the adapter already holds real content, that is, when no placeholder sits
     * at the second position. With a null adapter it still schedules.
     */
    private void scheduleAttach() {
        if (isAttachScheduled) return;
        if (adapter != null && !adapter.hasPlaceholderAtSecond()) {
            return;
        }
        isAttachScheduled = true;
        // Posting 10 ms later lets the current lifecycle call finish first. The runnable attaches
        // the presenter only if it is not attached yet and the fragment still has an activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (presenter != null && !presenter.isAttached() && getActivity() != null) {
                    presenter.attach(getActivity(), BaseNewsListFragment.this);
                }
                // The stats report is sent only while the list is still showing placeholders.
                if (adapter.hasPlaceholderAtSecond()) {
                    reportNetworkStats();
                }
            }
        }, 10);
    }

    /**
     * The scroll bar is switched on and woken two seconds after the list is built.
     */
    private void showScrollBarsDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setVerticalScrollBarEnabled(true);
                recyclerView.awakenScrollBars();
            }
        }, 2000L);
    }

    /**
     * Sends an impression for each visible non-special item, and only while the fragment is
     * visible to the user.
     */
    private void reportVisibleItems() {
        if (layoutManager == null || !getUserVisibleHint()) {
            return;
        }
        // Layout positions are one ahead of adapter indices, as the +1 in the ArticleHolder
        // handler also shows, so 1 is subtracted and the result is clamped at 0. For example,
        // visible positions 0 to 4 report items 0 to 3.
        int first = layoutManager.findFirstVisibleItemPosition() - 1;
        first = Math.max(first, 0);
        int last = layoutManager.findLastVisibleItemPosition() - 1;
        last = Math.max(last, 0);
        for (int i = first; i <= last; ++i) {
            NewsItem item = (NewsItem) adapter.getItem(i);
            if (item != null && !NewsItem.isSpecial(item)) {
                ImpressionDispatcher.getInstance().legacyRecord(item, i);
            }
        }
    }

    /**
     * IntValue(0) is the counterpart of the IntValue(1) posted by postLoadingEvent;
     * onRefreshComplete posts the same value.
     */
    private void postHideLoadingEvent() {
        EventBus.getDefault().post(new IntValue(0));
    }

    /**
     * Builds a new set on every call but reuses the one fade animator held in fadeAnimator.
     */
    private AnimatorSet buildTipAnimator() {
        ObjectAnimator showAnimator;
        initFadeAnimator();
        showAnimator = ObjectAnimator.ofFloat(newsCountTips, "alpha", 1.0f);
        showAnimator.setDuration(300);
        showAnimator.setInterpolator(new AccelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        // The 300 ms show to alpha 1 plays first, then the 1800 ms fade from 1 to 0.1, so the tip
        // stays about 2.1 s before the handler's end listener hides it.
        set.play(fadeAnimator).after(showAnimator);
        return set;
    }

    /**
     * Created lazily once; onDestroyView cancels it and sets it to null, so the next view gets a
     * new one.
     */
    private void initFadeAnimator() {
        if (fadeAnimator != null) return;
        fadeAnimator = ObjectAnimator.ofFloat(newsCountTips, "alpha", 1.0f, 0.1f);
        fadeAnimator.setDuration(1800);
        fadeAnimator.setInterpolator(new AccelerateInterpolator());
    }

    /**
     * Applies only to "rec" once real content is loaded, and only when the list is non-empty.
     */
    private void removeLocationCard() {
        if (adapter == null || adapter.getItems().size() <= 0) {
            return;
        }
        if (category.equalsIgnoreCase("rec") && !adapter.hasPlaceholderAtSecond()) {
            int loc = -1;
            // The loop does not stop at the first match, so the last item of type 36 is the one
            // removed. If no item has that type, nothing changes.
            for (int inc = 0; inc < adapter.getItems().size(); inc++) {
                NewsItem item = adapter.getItems().get(inc);
                if (item.type == 36) {
                    loc = inc;
                }
            }
            if (loc == -1) {
                return;
            }
            adapter.getItems().remove(loc);
            adapter.notifyDataSetChanged();
        }
    }

    private void resumeHook() {
    }

    private void pauseHook() {
    }

    /**
     * Handles the flags == 1 case of the location event and does nothing for an empty category.
     */
    private void insertLocationCard(ActivityResult locationEvent) {
        if (TextUtils.isEmpty(category)) {
            return;
        }
        // The card is inserted only in "rec" with more than 3 items and never over placeholders.
        if (category.equalsIgnoreCase("rec") && adapter.getItems().size() > 3) {
            if (adapter.hasPlaceholderAtSecond()) {
                return;
            }

            // The new card has type 36 and a fixed id, which removeLocationCard later looks for by
            // type.
            NewsItem item = NewsItem.createEmpty();
            item.type = 36;
            item.newsId = "FOR_U_LOCATION_TYPE";
            // Removing an equal item first (by NewsItem's equals) keeps repeated events from
            // stacking cards before the new one goes in at index 2.
            adapter.getItems().remove(item);
            adapter.getItems().add(2, item);
            // The adapter gets a copy of the event with flags set to 2, while the caller's event
            // stays unchanged.
            ActivityResult eventCopy = new ActivityResult();
            eventCopy.type = locationEvent.type;
            eventCopy.flags = 2;
            eventCopy.label = locationEvent.label;
            eventCopy.extra = locationEvent.extra;
            adapter.setLocationEvent(eventCopy);
            adapter.notifyDataSetChanged();
        }
    }

    // Finishes the refresh or load-more after 30 seconds if no result has arrived by then.
    private void sendDelayedRefresh(boolean loadMore) {
        // Message code 1111 is what onRefreshComplete and loadMore remove; when it fires,
        // WeakFragmentHandler reads the Boolean in obj to choose between those two methods.
        Message msg = handler.obtainMessage();
        msg.what = 1111;
        msg.obj = (Boolean) loadMore;
        handler.sendMessageDelayed(msg, 30000);
    }

    private void setupViews(View rootView) {
        initRecyclerView(rootView);
        initAdapter();
    }

    /**
     * Runs only once the list holds real content; after reporting the visible items it asks the
     * log manager to flush soon.
     */
    protected Runnable exposureRunnable = new Runnable() {
        @Override
        public void run() {
            if (!adapter.hasPlaceholderAtSecond()) {
                reportVisibleItems();
                LogManager.getInstance().flushSoon();
            }
        }
    };

    /**
     * Ends the refresh indicator, resolves item sources, and reports exposures 50 ms later once
     * the rows have been laid out.
     */
    @Override
    public void restoreNewsList() {
        recyclerView.setRefreshing(false);
        reportNewsList();
        handler.postDelayed(exposureRunnable, 50);
    }

    @Override
    public void onFetchStart() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void showEmpty() {
        mainHandler.postDelayed(exposureRunnable, 50);
    }

    @Override
    public void hideLoading() {
        reportNewsList();
    }

    protected void reportNewsList() {
        if (adapter == null || TextUtils.isEmpty(newsSource)) {
            return;
        }
        NewsSourceResolver.resolve(adapter.getItems(), getNewsSource());
    }

    /**
     * Reached from the recycler view's pull-to-refresh listener and from startRefresh. The action
     * log is sent only when checkNetworkAvailable passes.
     */
    @Override
    public void onRefresh() {
        if (checkNetworkAvailable()) {
            ActionLogSender.send(BelvaLinApp.getInstance(), LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance()), ChannelManager.getInstance().getSelectedChannelId());
        }
        // The timeout is armed even when the network check fails; in that case onRefreshComplete
        // has already run and removed any earlier 1111 message.
        sendDelayedRefresh(false);
    }

    /**
     * State 0 shows the go-to-top button and any other value hides it; onDestroyView passes
     * View.GONE (8) to hide it.
     */
    @Override
    public void setScrollState(int state) {
        if (state == 0) {
            gotoTopButton.show();
        } else {
            gotoTopButton.hide();
        }
    }

    /**
     * indexOf gives -1 for an item not in the list, and onActivityResult ignores negative
     * positions.
     */
    protected void putListExtras(Intent intent, NewsItem newsItem) {
        intent.putExtra("list_pos", adapter.getItems().indexOf(newsItem));
        intent.putExtra("news_source", getNewsSource());
    }

    protected void onListScrolled(RecyclerView recyclerView, int dx,
                                  int dy) {
    }

    /**
     * The touch listener reads noNewsTips only when a touch arrives, after the lookup below has
     * assigned it. setupViews needs newsCountTips and loadingView already bound.
     */
    protected void bindViews(View rootView) {
        newsCountTips = (TextView) rootView.findViewById(R.id.news_count_tips_tv);
        loadingView = (LoadingImageView) rootView.findViewById(R.id.news_loading_imgview);
        // Returning true consumes every touch on the root view.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (noNewsTips.isShown() && !recyclerView.isRefreshing()) {
                    swipeTracker.recordTouch(event);
                }
                if (event.getAction() == MotionEvent.ACTION_UP && swipeTracker.isSwipeUp()) {
                    startRefresh();
                }
                return true;
            }
        });

        noNewsTips = rootView.findViewById(R.id.no_news_tips_tv);
        gotoTopButton = (GotoTopButton) rootView.findViewById(R.id.goto_top_imagebtn);
        gotoTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollListToTop();
            }
        });
        setupViews(rootView);
    }

    protected void handleItemClick(NewsItem newsItem) {
        openDetailActivity(newsItem);
    }

    protected void onItemEventExtra(ArticleHolder articleEvent,
                                    int position) {
    }

    /**
     * An article whose recTag differs from this fragment's category is ignored by the
     * ArticleHolder handler.
     */
    protected boolean isOtherCategory(ArticleHolder articleEvent) {
        return !articleEvent.article.recTag.equals(category);
    }

    protected NewsListAdapter createAdapter() {
        return new NewsListAdapter();
    }

    /**
     * A count of 5 shows the formatted news-count string, 0 shows "no more news", and a negative
     * count shows the no-network text.
     */
    @Override
    public void onNewItemsLoaded(int count) {
        hideLoadMore();
        String tip = buildCountTip(count);
        showTip(tip);
    }

    protected void initRecyclerView(View rootView) {
        // Without the stub in the layout, the method returns and recyclerView stays null.
        stub = (ViewStub)rootView.findViewById(R.id.news_stub);
        if (stub == null) return;
        View inflated = stub.inflate();
        recyclerView = (XRecyclerView) inflated.findViewById(R.id.news_recycler_view);
        layoutManager = new FixedLinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // A null item animator means adapter changes redraw at once without change animations.
        recyclerView.setItemAnimator(null);
        showScrollBarsDelayed();
        recyclerView.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setElevation(0);
        }
        recyclerView.setRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setRefreshHeaderView(new BelvaLinHeaderView(getActivity()));
        recyclerView.setLoadMoreFooterView(new BelvaLinFooter(getActivity()));
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                BaseNewsListFragment.this.onRefresh();
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestLoadMore();
            }
        });
        // When scrolling settles (state 0), exposures are reported 10 ms later. Scroll deltas are
        // passed on to the onListScrolled hook.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
                if (scrollState == 0) {
                    mainHandler.postDelayed(exposureRunnable, 10);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onListScrolled(recyclerView, dx, dy);
            }
        });
        // The recycler view is tagged with the category that is set when the view is built.
        recyclerView.setTag(category);
    }

    /**
     * Marks the app active and flushes logs, then picks the detail screen from the item's type.
     */
    protected void openDetailActivity(NewsItem newsItem) {
        StatusHolder.getInstance().markActive();
        LogManager.getInstance().flushSoon();
        Intent intent = new Intent();
        final Activity activity = getActivity();
        final Class<? extends Activity> target;
        // The checks run in this order, so an item that is both a live video and an image opens
        // the video screen.
        if (newsItem.isLiveVideo() || newsItem.isYoutube()) {
            target = VideoDetailActivity.class;
        } else if (newsItem.isFunny()) {
            target = GifDetailActivity.class;
        } else if (newsItem.isImageType()) {
            target = ImageDetailActivity.class;
        } else {
            target = NewsDetailActivity.class;
        }
        intent.setClass(activity, target);
        putListExtras(intent, newsItem);
        // The item travels on NewsItemBus and not in the intent; the intent carries only the list
        // position and source. Request code 1000 is matched in onActivityResult.
        NewsItemBus.postNewsItemEvent(newsItem);
        startActivityForResult(intent, 1000);
    }

    public void setNewsSource(String newsSource) {
        this.newsSource = newsSource;
    }

    @Override
    public void showNewsList(List<CricketMatch> matches) {
    }

    /**
     * Texts come from the fragment's resources, except the count format, which is read through the
     * application's resources.
     */
    protected String buildCountTip(int count) {
        String tip;
        if (count < 0) {
            tip = getString(R.string.no_network);
        } else if (count == 0) {
            tip = getString(R.string.no_more_news);
        } else {
            Resources res = BelvaLinApp.getInstance().getResources();
            tip = String.format(res.getString(R.string.news_count), count);
        }
        return tip;
    }

    protected abstract void initPresenter();

    /**
     * Broadcasts the item's app info to InstallApkReceiver and logs an update confirmation with
     * that app's version.
     */
    protected void sendInstallBroadcast(NewsItem item) {
        Intent intent = new Intent(BelvaLinApp.getInstance(), InstallApkReceiver.class);
        intent.setAction("com.install.apk");
        intent.putExtra("app_info", item.appInfo);
        // Each broadcast gets a distinct data URI built from the current time in milliseconds.
        intent.setData(Uri.parse("install://" + System.currentTimeMillis()));
        getActivity().sendBroadcast(intent);
        AnalyticsEvents.updateConfirm(item.appInfo.version, "article_list");
    }

    /**
     * The tip is made visible at once, and the animation is started through the weak handler as
     * message 1, which also adds the listener that hides it at the end.
     */
    protected void showTip(String tip) {
        newsCountTips.setText(tip);
        newsCountTips.setVisibility(View.VISIBLE);
        AnimatorSet set = buildTipAnimator();
        Message msg = Message.obtain(handler);
        msg.what = 1;
        msg.obj = set;
        handler.sendMessage(msg);
    }

    protected void reportNetworkStats() {
        // Sends the same action log as onRefresh but arms no refresh timeout.
        if (checkNetworkAvailable()) {
            ActionLogSender.send(BelvaLinApp.getInstance(), LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance()), ChannelManager.getInstance().getSelectedChannelId());
        }
    }

    protected void openSpecialTopic(NewsItem newsItem) {
        Intent intent = new Intent(getActivity(), SpecialNewsActivity.class);
        intent.putExtra("news_source", "topic");
        NewsItemBus.postNewsItemEvent(newsItem);
        startActivity(intent);
    }

    /**
     * Finds the first adapter item with the same newsId, copies likeCount, commentCount, hidden
     * and liked onto it, and returns its index, or -1 if none matches.
     */
    protected int syncNewsItemIndex(NewsItem newsItem) {
        int count = adapter.getItems().size();
        NewsItem newsItemFromList;
        for (int i = 0; i < count; ++i) {
            newsItemFromList = (NewsItem) adapter.getItem(i);
            if (newsItemFromList != null && newsItemFromList.newsId.equals(newsItem.newsId)) {
                newsItemFromList.likeCount = newsItem.likeCount;
                newsItemFromList.commentCount = newsItem.commentCount;
                newsItemFromList.hidden = newsItem.hidden;
                newsItemFromList.liked = newsItem.liked;
                return i;
            }
        }
        return -1;
    }

    /**
     * An unset or empty source reads as "main", but reportNewsList still skips its work while the
     * field is empty.
     */
    public String getNewsSource() {
        if (TextUtils.isEmpty(newsSource)) {
            return "main";
        }
        return newsSource;
    }

    /**
     * Matches by newsId like syncNewsItemIndex, but returns the list's own instance and changes
     * nothing.
     */
    protected NewsItem findNewsItem(NewsItem newsItem) {
        int count = adapter.getItems().size();
        NewsItem newsItemFromList;
        for (int i = 0; i < count; ++i) {
            newsItemFromList = (NewsItem) adapter.getItem(i);
            if (newsItemFromList != null && newsItemFromList.newsId.equals(newsItem.newsId)) {
                return newsItemFromList;
            }
        }
        return null;
    }

    /**
     * Item clicks open the detail screen and then report the rows visible at the moment of the
     * click.
     */
    protected void initAdapter() {
        adapter = createAdapter();
        adapter.setListener(new ClickListener() {
            @Override
            public void onClick(Object cookie) {
                onNewsItemClick((NewsItem) cookie);
            }

            public void onNewsItemClick(NewsItem model) {
                if (model != null) {
                    handleItemClick(model);
                    reportVisibleItems();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only arms the 30-second load-more timeout; loadMore cancels it when the presenter delivers.
     */
    public void requestLoadMore() {
        sendDelayedRefresh(true);
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    protected int getLayoutResId() {
        return R.layout.fragment_recyclerview;
    }

    /**
     * Placeholders are shown first when the list is empty and the network is up, then the spinner
     * starts and the normal refresh path runs.
     */
    protected void startRefresh() {
        checkAndShowContent();
        recyclerView.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void showError() {
        noNewsTips.setVisibility(View.GONE);
        loadingView.resetState();
        recyclerView.setVisibility(View.VISIBLE);
    }

    protected void showPlaceHolders() {
        if (presenter == null) return;
        presenter.showPlaceHolderItems();
    }

    protected boolean isVideoCategory() {
        return "video".equals(category);
    }

    /**
     * Fails only when a presenter exists, reports no network, and NetworkManager is not offline.
     * On failure it shows the no-network tip and ends the refresh.
     */
    protected boolean checkNetworkAvailable() {
        if (presenter != null && !presenter.hasNetwork() && !NetworkManager.getInstance().isOffline()) {
            showTip(buildCountTip(-1));
            onRefreshComplete();
            return false;
        }
        return true;
    }

    /**
     * Used from outside the list: with no network it shows the tip and posts the hide-loading
     * event. Otherwise it scrolls up and starts refreshing, but only if no refresh is already
     * running and the view allows one.
     */
    public void triggerRefresh() {
        if (presenter != null && !presenter.hasNetwork()) {
            showTip(buildCountTip(-1));
            postHideLoadingEvent();
            return;
        }
        if (recyclerView != null && !recyclerView.isRefreshing() && recyclerView.canRefresh()) {
            scrollListToTop();
            recyclerView.setRefreshing(true);
            // IntValue(1) marks loading started; IntValue(0) later marks it done.
            postLoadingEvent();
        }
    }

    protected void postLoadingEvent() {
        EventBus.getDefault().post(new IntValue(1));
    }

    public void resetScrollPosition() {
        recyclerView.scrollToTop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Canceled results and results without data are ignored.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1000:
                // A missing position defaults to 0. The index must also be below the list size
                // before the hidden flag and counts are copied back.
                final int index = data.getIntExtra("list_pos", 0);
                final NewsItem item = NewsItemBus.getNewsItemFromIntent(data);
                final List<NewsItem> newsItems = adapter.getItems();
                if (index >= 0 && newsItems != null && newsItems.size() > index) {
                    newsItems.get(index).hidden = item.hidden;
                    newsItems.get(index).likeCount = item.likeCount;
                    newsItems.get(index).commentCount = item.commentCount;
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: the bus is registered before views are bound, and the presenter is
     * attached only after initPresenter has created it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        EventBus.getDefault().register(this);
        bindViews(rootView);
        initPresenter();
        presenter.setCategory(category);
        presenter.attach(getActivity(), this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        EventBusRegistry.watch(this);
    }

    /**
     * Undoes onCreateView: detaches the presenter, drops queued messages, unregisters from the
     * bus, and releases the adapter, view pool and fade animator.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detach();
        }
        handler.removeCallbacksAndMessages(null);
        // The reset lets scheduleAttach run again for the next view.
        isAttachScheduled = false;
        EventBus.getDefault().unregister(this);
        ImageDisplayer.getInstance().clearMemory();
        setScrollState(View.GONE);
        if (adapter != null) {
            adapter.release();
        }
        if (recyclerView != null && recyclerView.getRecycledViewPool() != null) {
            recyclerView.getRecycledViewPool().clear();
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        if (adapter != null) {
            adapter.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (adapter != null) {
            adapter.release();
        }
        DebugLog.logError("", "### " + this + ", on detach!");
    }

    /**
     * Only acts while the fragment is resumed and visible to the user.
     */
    public void onEventMainThread(VideoPlaybackEvent event) {
        if (!isResumed() || !getUserVisibleHint()) {
            return;
        }

        if (event.resultCode == 256) {
            // The play window runs from one before the first visible position through the last
            // visible one. A holder starts playing only if its position is in that window and its
            // view is shown.
            int first = layoutManager.findFirstVisibleItemPosition() - 1;
            int last = layoutManager.findLastVisibleItemPosition();
            final VideoViewHolder holder = event.video;
            int pos = event.position;
            if (pos >= first && pos <= last && holder != null && holder.itemView.isShown()) {
                holder.startPlay();
            }
        }
    }

    /**
     * The event text is used as a newsId. A matching item has its share count raised, is deleted
     * from the repository, and its row is refreshed.
     */
    public void onEventMainThread(NonBlankText event) {
        if (event == null || !event.isNotEmpty()) {
            return;
        }
        NewsItem newsItem = NewsItem.createEmpty();
        newsItem.newsId = event.text;
        final NewsItem found = findNewsItem(newsItem);
        // syncNewsItemIndex also copies the probe item's default counts and flags onto the
        // matching list item.
        int index = syncNewsItemIndex(newsItem);
        if (found != null) {
            found.shareCount++;
            NewsRepository.create().deleteItem(found);
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Only position 2 sets the flag; other positions leave it unchanged.
     */
    public void onEventMainThread(NewsItemRef event) {
        if (event.position == 2) {
            keepPlayback = true;
        }
    }

    /**
     * Only kind 1 is handled: the adapter is released, then 400 ms later the placeholder flag is
     * cleared and the refresh spinner is shown.
     */
    public void onEventMainThread(TypedString event) {
        if (event.kind != 1) {
            return;
        }
        if(adapter != null){
            adapter.release();
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.isPlaceHolderShowed = false;
                    recyclerView.setRefreshing(true);
                }
            }, 400);
        }
    }

    /**
     * Flags 1 inserts the location card and 3 removes it; other values, including the 2 put on the
     * copy passed to the adapter, are ignored.
     */
    public void onEventMainThread(ActivityResult locationEvent) {
        if (locationEvent.flags == 1) {
            insertLocationCard(locationEvent);
        } else if (locationEvent.flags == 3) {
            removeLocationCard();
        }
    }

    /**
     * Only articles of this fragment's category that are already in the list are handled. The
     * index is found after the item's counts and flags have already been synced.
     */
    public void onEventMainThread(ArticleHolder articleEvent) {
        int index;
        if (articleEvent.article == null) return;
        if (isOtherCategory(articleEvent)) return;
        index = syncNewsItemIndex(articleEvent.article);
        if (index < 0) {
            return;
        }
        final NewsItem found = findNewsItem(articleEvent.article);
        switch (articleEvent.index) {
            // Case 1 removes the row at the event's own position, not at the matched index, and
            // asks the presenter to delete the reported item.
            case 1: {
                adapter.removeItemAt(articleEvent.position);
                presenter.deleteAfterReport(articleEvent.article);
                break;
            }
            // Copies counts and the hidden flag onto the list's instance and redraws every row.
            case 2:
            case 3:
            case 6: {
                found.likeCount = articleEvent.article.likeCount;
                found.hidden = articleEvent.article.hidden;
                found.commentCount = articleEvent.article.commentCount;
                adapter.notifyDataSetChanged();
                break;
            }
            case 4:
            case 5: {
                onItemEventExtra(articleEvent, index);
                break;
            }
            // A video row is found at index + 1 because of the one-row offset between layout and
            // adapter positions. Its autoplay is turned off and all players pause before the item
            // is removed.
            case 8:
            case 11: {
                final NewsItem item = articleEvent.article;
                if (item == null) {
                    return;
                }
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index + 1);
                if (viewHolder instanceof VideoViewHolder) {
                    VideoViewHolder holder = (VideoViewHolder) viewHolder;
                    holder.setAutoPlay(false);
                    VideoPlayerBase.pauseAll();
                }
                adapter.getItems().remove(item);
                adapter.notifyDataSetChanged();
                presenter.deleteNewsFromCache(item);
                // Liked items are also deleted from NewsItemStore, besides the presenter's cache.
                if (item.liked) {
                    NewsItemStore.getInstance().delete(item);
                }
                break;
            }
            // Copies flags only; no notify follows, so the row redraws on its next bind.
            case 10: {
                found.copyFlags(articleEvent.article);
                found.boolFlag = articleEvent.article.boolFlag;
                break;
            }
            case 12:
            case 13: {
                found.updateFrom(articleEvent.article);
                adapter.notifyDataSetChanged();
                break;
            }
            // Case 14 copies the thumbnails and falls through to case 15, so both refresh just
            // that one row.
            case 14:
                found.thumbnails = articleEvent.article.thumbnails;
            case 15: {
                adapter.notifyItemChanged(index);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only a state with count 1 reaches the presenter.
     */
    public void onEventMainThread(MediaState state) {
        if (state.count != 1) {
            return;
        }
        presenter.updateMediaState(state);
    }

    /**
     * Players pause unless a NewsItemRef event asked to keep playback, and the mini-player closed
     * event is sent on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseHook();
        if (!keepPlayback) {
            VideoPlayerBase.pauseAll();
        }
        MiniVideoController.sendVideoClosedEvent();

        // keepPlayback lasts for one pause only.
        keepPlayback = false;
    }

    /**
     * The indicators are reset 20 ms later, while the timeout is cancelled, sources resolved, the
     * placeholder event posted and exposures scheduled right away.
     */
    @Override
    public void onRefreshComplete() {
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setRefreshing(false);
                recyclerView.loadMoreComplete();
                EventBus.getDefault().post(new IntValue(0));
                hideLoadMore();
            }
        }, 20);
        handler.removeMessages(1111);
        reportNewsList();
        EventBus.getDefault().post(new NewsListPlaceholder());
        mainHandler.postDelayed(exposureRunnable, 50);
    }

    /**
     * The list jumps to the top only when the adapter has items.
     */
    @Override
    public void onRefreshStart() {
        if (adapter.getItemCount() > 0) {
            resetScrollPosition();
        }
    }

    /**
     * Placeholders are requested on every resume, and attaching is scheduled only when the user
     * can see the fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        showPlaceHolders();
        if (getUserVisibleHint()) {
            scheduleAttach();
        }
        resumeHook();
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Ends both indicators and cancels the pending timeout before resolving sources and posting
     * the placeholder event.
     */
    @Override
    public void loadMore() {
        recyclerView.setRefreshing(false);
        recyclerView.loadMoreComplete();
        handler.removeMessages(1111);
        // loadLocked is cleared 500 ms later.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLocked = false;
            }
        }, 500);
        reportNewsList();
        EventBus.getDefault().post(new NewsListPlaceholder());
    }

    public void scrollListToTop() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    public NewsListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void showLoadMore() {
        showTip(getString(R.string.tip_show_offline_data));
    }

    /**
     * setUserVisibleHint can be called before onCreateView, so both branches need an adapter.
     * Becoming visible schedules attach and an exposure report 100 ms later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && adapter != null) {
            scheduleAttach();
            handler.postDelayed(exposureRunnable, 100);
        } else if (!isVisibleToUser && adapter != null && (isVideoCategory() || showLocateFailed())) {
            VideoPlayerBase.pauseAll();
            MiniVideoController.sendVideoClosedEvent();
        }
    }

    /**
     * Runs on every onNewItemsLoaded and onRefreshComplete. An empty list, or one still holding
     * placeholders, shows the no-news tip and clears the placeholders; otherwise the tip is
     * hidden.
     */
    @Override
    public void hideLoadMore() {
        if (isListEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            noNewsTips.setVisibility(View.VISIBLE);
            presenter.clearPlaceHolderItems();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            noNewsTips.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false only when it had to ask for placeholders, which happens with the network up
     * and an empty adapter. It clears the presenter's placeholder flag first so they can be shown
     * again.
     */
    protected boolean checkAndShowContent() {
        noNewsTips.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (DeviceInfo.isNetworkAvailable(BelvaLinApp.getInstance()) && adapter != null && adapter.getItems().size() <= 0) {
            if (presenter != null) {
                presenter.isPlaceHolderShowed = false;
            }
            showPlaceHolders();
            return false;
        }
        return true;
    }

    /**
     * A null adapter counts as not empty. A placeholder at the second position counts as empty.
     */
    protected boolean isListEmpty() {
        return adapter != null && (adapter.getItemCount() == 0 || adapter.hasPlaceholderAtSecond());
    }

    public void showLoadingState() {
        noNewsTips.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loadingView.showLoading();
    }

    protected void showNoMoreNews() {
        ToastUtils.showUpdatingToast(getActivity(), getString(R.string.no_more_new_news));
    }

    public XRecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    /**
     * Dispatches by message code: 1 runs a tip animation, 456 hides the go-to-top button, and 1111
     * ends a timed-out refresh or load-more.
     */
    static class WeakFragmentHandler extends Handler {
        WeakReference<BaseNewsListFragment> fragmentRef;

        public WeakFragmentHandler(BaseNewsListFragment fragment) {
            // Bound to the main looper, so every handled message touches views on the UI thread.
            super(Looper.getMainLooper());
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private void hideNewsCount(BaseNewsListFragment fragment) {
            fragment.setScrollState(View.GONE);
        }

        /**
         * Adds the end listener to the set before starting it, so newsCountTips is hidden once the
         * fade finishes.
         */
        private void showTipAnimation(final BaseNewsListFragment fragment,
                                      AnimatorSet set) {
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fragment.newsCountTips.setVisibility(View.GONE);
                }
            });
            set.start();
        }

        @Override
        public void handleMessage(Message msg) {
            final BaseNewsListFragment fragment = fragmentRef.get();
            // Once the fragment has been collected, all remaining messages are dropped and nothing
            // runs.
            if (fragment == null) {
                removeCallbacksAndMessages(null);
                return;
            }
            if (msg.what == 1) {
                showTipAnimation(fragment, (AnimatorSet) msg.obj);
            } else if (msg.what == 456) {
                hideNewsCount(fragment);
            } else if (msg.what == 1111) {
                // obj holds the Boolean stored by sendDelayedRefresh: true calls loadMore and
                // false calls onRefreshComplete.
                final boolean loadMore = (boolean) msg.obj;
                if (loadMore) {
                    fragment.loadMore();
                } else {
                    fragment.onRefreshComplete();
                }
            }
        }
    }
}
