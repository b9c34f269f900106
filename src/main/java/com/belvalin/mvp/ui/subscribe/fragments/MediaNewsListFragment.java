/*
 * Shows the articles of one media under a header row for that media, built on the shared news list
 * fragment. reportNetworkStats loads the first page and requestLoadMore loads the later ones
 * through SubscribeNewsPresenter, and both end in showNews. showNews stamps each article with the
 * media's fields and subscribed state, appends it, and chooses the empty tip or the no-more state.
 * A MediaState event with count 1 updates the stored subscribed flag and every loaded item.
 * Scrolling tells ScrollListener whether the first visible position is past 1.
 */
package com.belvalin.mvp.ui.subscribe.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.analytics.model.MediaState;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;
import com.belvalin.mvp.ui.subscribe.adapter.HeaderMediaAdapter;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribeNewsPresenter;
import com.belvalin.mvp.ui.subscribe.view.NewsItemView;
import com.belvalin.res.R;
import com.belvalin.source.NewsSourceResolver;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.toast.ToastUtils;

import java.util.List;

public class MediaNewsListFragment extends NewsListFragment implements NewsItemView {
    public interface ScrollListener {
        void onVisibilityChanged(boolean visible);
    }

    private NewsMedia media;
    private SubscribeNewsPresenter subscribeNewsPresenter;
    /**
     * Set once a load-more request goes out and cleared in showNews, so repeated load-more calls
     * don't send a second request for the same page.
     */
    private boolean loadingMore;
    /**
     * Stays null unless setListener is called, and is then called on every scroll.
     */
    ScrollListener listener;

    /**
     * Does nothing while the list has no child views. Otherwise it reports true when the first
     * visible position is past 1; for example, position 2 gives true and position 1 gives false.
     */
    private void showLocateFailed() {
        if (this.recyclerView.getChildCount() <= 0) {
            return;
        }
        if (this.listener != null) {
            this.listener.onVisibilityChanged(((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 1);
        }
    }

    /**
     * Returns whether the network is available, and shows a short no-network toast when it isn't.
     */
    private boolean scheduleAttach() {
        if (DeviceInfo.isNetworkAvailable(getActivity())) {
            return true;
        }
        ToastUtils.showShortToast(getActivity(), getString(R.string.no_network));
        return false;
    }

    /**
     * Switches to the empty state: the loading view is hidden, load-more is ended, the no-news tip
     * is shown and the list is hidden. Tapping the tip retries through reportNetworkStats.
     */
    private void reportVisibleItems() {
        this.loadingView.setRotationY(0.0f);
        this.loadingView.setVisibility(View.GONE);
        this.recyclerView.loadMoreComplete();
        this.noNewsTips.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
    }

    public static MediaNewsListFragment newInstance(NewsMedia media, String pageId) {
        MediaNewsListFragment fragment = new MediaNewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", pageId);
        // media is kept in the arguments too, so a fragment that the system recreates still has it.
        bundle.putParcelable("media", media);
        fragment.setArguments(bundle);
        // Also set directly on the new instance; onCreate reads it again from the arguments.
        fragment.media = media;
        fragment.setNewsSource("media");
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.media = getArguments().getParcelable("media");
    }

    /**
     * Stamps every non-null article with the media's fields, and null entries are skipped. starred
     * is the opposite of media.unstarred, and media must be non-null.
     */
    private void setMediaInfo(List<NewsItem> newses) {
        int i = 0;
        while (i <= newses.size() - 1) {
            NewsItem news = (NewsItem) newses.get(i);
            if (news != null) {
                news.starred = !this.media.unstarred;
                news.originUrl = this.media.id;
                news.sourceId = this.media.iconUrl;
                news.tagline = this.media.iconTag;
            }
            i++;
        }
    }

    /**
     * Left empty; bindViews also turns refresh off, so this list loads only through retries and
     * load-more.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        this.recyclerView.setRefreshEnabled(false);
        // Hidden at first; requestLoadMore makes it visible when the adapter holds no items.
        this.recyclerView.setVisibility(View.GONE);
        this.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                showLocateFailed();
            }
        });
        this.noNewsTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportNetworkStats();
            }
        });
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void showNews(List<NewsItem> newses) {
        NewsSourceResolver.resolve(newses, "media");
        if (this.presenter != null && this.adapter.hasPlaceholderAtSecond()) {
            this.presenter.clearPlaceHolderItems();
        }
        showError();
        // The guard is cleared before the branches below, so the next page can be requested
        // whatever this response held.
        this.loadingMore = false;
        this.recyclerView.loadMoreComplete();
        // A non-empty page is appended. An empty page shows the empty tip when the adapter holds
        // at most the header, and the no-more state otherwise. For example, the header plus 10
        // items gives a count of 11, so an empty page at that point means there is no more news.
        if (ListUtils.isNotEmpty(newses)) {
            setMediaInfo(newses);
            this.adapter.addItems(newses);
            // Reapplies the media's subscribed state to every loaded item, not just the new ones.
            sendDelayedRefresh(this.media.subscribed);
        } else if (this.adapter.getItemCount() <= 1) {
            reportVisibleItems();
        } else {
            showNoMoreNews();
        }
        // Posts the exposure runnable 50 ms later, whichever branch ran.
        this.mainHandler.postDelayed(this.exposureRunnable, 50);
    }

    /**
     * Writes the given state into boolFlag on each non-null loaded item, and does nothing while
     * there is no adapter.
     */
    public void sendDelayedRefresh(boolean visable) {
        if (this.adapter == null) {
            return;
        }
        List<NewsItem> items = this.adapter.getItems();
        if (items.size() > 0) {
            for (NewsItem news : items) {
                if (news != null) {
                    news.boolFlag = visable;
                }
            }
        }
    }

    @Override
    protected NewsListAdapter createAdapter() {
        // Row 0 becomes the media header, which is why a count of 1 means empty elsewhere in this
        // class. this.media must already be set, and newInstance and onCreate both set it.
        NewsListAdapter adapter = new HeaderMediaAdapter(this.media);
        adapter.setDisplayMode(4);
        adapter.setShowImages(false);
        return adapter;
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        // Added alongside the base presenter and detached in onDestroyView.
        this.subscribeNewsPresenter = new SubscribeNewsPresenter();
        this.subscribeNewsPresenter.attach(getActivity(), this);
    }

    @Override
    protected void reportNetworkStats() {
        // Without network or without a media, shows the empty tip instead of loading. Otherwise it
        // requests with an empty newsId, whereas requestLoadMore passes the last item's newsId.
        if (!scheduleAttach() || this.media == null) {
            reportVisibleItems();
            return;
        }
        showLoadingState();
        this.subscribeNewsPresenter.fetchNewsFromSpecificMedia(this.media.id, "");
    }

    @Override
    protected boolean isListEmpty() {
        // A count of 1 means only the header row is left.
        return this.adapter.getItemCount() == 1;
    }

    @Override
    protected void startRefresh() {
    }

    /**
     * When offline, ends load-more and calls showError. With no stored items, shows the list and
     * ends load-more without fetching. Otherwise it fetches after the last item's newsId only when
     * no fetch is pending, and then sets the guard that showNews clears.
     */
    @Override
    public void requestLoadMore() {
        if (scheduleAttach()) {
            if (this.adapter.getItems().size() < 1) {
                this.recyclerView.setVisibility(View.VISIBLE);
                this.recyclerView.loadMoreComplete();
                return;
            } else if (!this.loadingMore) {
                this.subscribeNewsPresenter.fetchNewsFromSpecificMedia(this.media.id, ((NewsItem) this.adapter.getItems().get(this.adapter.getItems().size() - 1)).newsId);
            }
            this.loadingMore = true;
        } else {
            this.recyclerView.loadMoreComplete();
            showError();
        }
    }

    @Override
    public void onDestroyView() {
        this.subscribeNewsPresenter.detach();
        super.onDestroyView();
    }

    @Override
    public void onEventMainThread(MediaState mediaState) {
        // Only count 1 events are handled. SubscribePresenter posts these with loading holding the
        // new subscribed state.
        if (mediaState.count == 1) {
            // Kept on the media too, so the pages that load later get the new state.
            this.media.subscribed = mediaState.loading;
            sendDelayedRefresh(mediaState.loading);
        }
    }
}
