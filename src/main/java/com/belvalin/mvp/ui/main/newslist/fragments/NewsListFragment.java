/*
 * Base news list that reads its category from the fragment arguments and times how long its view
 * lives. It fetches through a NewsListPresenter, reached by casting the inherited presenter in
 * removeLocationCard. A scroll listener forwards scroll offsets to the presenter unless a load is
 * locked, and it posts handler message 456 three seconds after scrolling stops while the go-to-top
 * button shows. refreshCategory and onRefreshComplete share the fetching flag, so only one
 * category refresh runs at a time. Item clicks are routed by display type, and completing a
 * refresh or a load-more asks LogManager to flush soon.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.analytics.model.ArticleHolder;
import com.belvalin.analytics.model.ValueBox;
import com.belvalin.beans.NewsItem;
import com.belvalin.analytics.LogManager;
import com.belvalin.mvp.ui.main.newslist.presenter.NewsListPresenter;
import com.belvalin.network.NetworkManager;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.EventCounter;
import com.belvalin.utils.toast.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * News list
 */
public class NewsListFragment extends BaseNewsListFragment {

    protected boolean needsReload = false;
    private boolean fetching = false;
    private long openedAt;

    private void scheduleReloadTip() {
        handler.sendMessageDelayed(handler.obtainMessage(456), 3000);
    }

    private boolean checkNetwork() {
        // The check fails only when the presenter reports no network and NetworkManager is not in
        // offline mode; the tip is then built with count -1.
        if (!presenter.hasNetwork() && !NetworkManager.getInstance().isOffline()) {
            showTip(buildCountTip(-1));
            return false;
        }
        return true;
    }

    private void refreshFromTap() {
        recyclerView.setRefreshing(true);
        removeLocationCard().setTapRefresh(true);
        scrollListToTop();
    }

    protected String showScrollBarsDelayed() {
        Bundle bundle = getArguments();
        // Returns an empty string when there are no arguments or no category entry;
        // LocalNewsFragment overrides this with the city key.
        return bundle != null ? bundle.getString("category", "") : "";
    }

    public void initFadeAnimator() {
        removeLocationCard().loadOfflineNewsManually();
    }

    protected NewsListPresenter removeLocationCard() {
        return (NewsListPresenter) presenter;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        removeLocationCard().fetchNewsFromServer(category);
    }

    @Override
    protected void handleItemClick(NewsItem item) {
        if (item == null) return;
        // Display type 4 triggers a tap refresh, 17 an install broadcast and 30 a special topic
        // page; every other type, including unknown ones, opens the detail screen.
        if (item.getDisplayType() == 4) {
            refreshFromTap();
        } else if (item.getDisplayType() == 17) {
            sendInstallBroadcast(item);
        } else if (item.getDisplayType() == 30) {
            openSpecialTopic(item);
        } else {
            openDetailActivity(item);
        }
    }

    @Override
    protected boolean isOtherCategory(ArticleHolder holder) {
        return false;
    }


    @Override
    protected void initRecyclerView(View view) {
        super.initRecyclerView(view);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any state other than idle with the button shown cancels a pending 456, so the
                // message arrives only after three quiet seconds.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        gotoTopButton.isShown()) {
                    scheduleReloadTip();
                } else {
                    handler.removeMessages(456);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // loadLocked is set by requestLoadMore, so scroll offsets stop reaching the
                // presenter while older news loads.
                if (loadLocked || recyclerView == null) {
                    return;
                }
                removeLocationCard().onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    protected void initPresenter() {
        presenter = new NewsListPresenter();
    }

    @Override
    protected void reportNetworkStats() {
        super.reportNetworkStats();
        removeLocationCard().showNews(category, needsReload);
    }

    protected void fetchFromServer(String category) {
        removeLocationCard().fetchNewsFromServer(category);
    }

    public void refreshCategory(String category) {
        // Skipped while a refresh is in flight or when recyclerView.isRefreshing() is true.
        if (recyclerView != null && !recyclerView.isRefreshing() && !fetching) {
            // The network check comes before fetching is set, so a failed check leaves later
            // refreshes allowed.
            if (!checkNetwork()) return;
            checkAndShowContent();
            fetching = true;
            scrollListToTop();
            resetScrollPosition();
            fetchFromServer(category);
        }
    }

    @Override
    public void requestLoadMore() {
        super.requestLoadMore();
        if (DeviceInfo.isNetworkAvailable(getActivity().getApplicationContext())) {
            // Without network no lock is taken, and loadMore is called at once after the toast.
            loadLocked = true;
            removeLocationCard().loadOlderNews(category);
        } else {
            ToastUtils.showShortToast(getActivity(), R.string.no_network);
            loadMore();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        category = showScrollBarsDelayed();
        openedAt = System.currentTimeMillis();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        long now = System.currentTimeMillis();
        // Integer division truncates to whole seconds: a view open for 90.9 s adds 90 to this
        // category's count.
        int duration = (int) ((now - openedAt) / 1000);
        EventCounter.addDuration(category, duration);
        super.onDestroyView();
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        // Clearing fetching here is what lets refreshCategory run again.
        fetching = false;
        LogManager.getInstance().flushSoon();
        EventBus.getDefault().post(ValueBox.of(2));
    }

    @Override
    public void loadMore() {
        super.loadMore();
        LogManager.getInstance().flushSoon();
    }

}
