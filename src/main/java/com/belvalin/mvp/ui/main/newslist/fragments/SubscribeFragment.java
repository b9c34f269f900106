/*
 * Shows the user's followed media sources as a pull-to-refresh vertical list, a horizontal strip
 * of source icons, and an empty layout whose image and button open AddSourceActivity. On view
 * setup it fills an empty list with six placeholder rows, asks the presenter for the media list
 * cached in the database, shows any it finds, and then requests page 1 from the presenter. The
 * presenter answers through showMediaList or showEmpty. pageIndex and isRefreshing, set by
 * refreshMedia and loadMore, decide whether a result replaces or extends the rows and whether it
 * is written back to the cache. EventBus events handled on the main thread reload everything, or
 * refresh, add or remove single entries.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.irecyclerview.XRecyclerView;
import com.aspsine.irecyclerview.listeners.OnLoadMoreListener;
import com.aspsine.irecyclerview.listeners.OnRefreshListener;
import com.belvalin.adapters.feed.CircleMediaAdapter;
import com.belvalin.adapters.feed.SubscribeAdapter;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.MediaState;
import com.belvalin.analytics.model.TypedString;
import com.belvalin.beans.NewsMedia;
import com.belvalin.callback2.ClickListener;
import com.belvalin.mvp.ui.BaseFragment;
import com.belvalin.mvp.ui.subscribe.AddSourceActivity;
import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;
import com.belvalin.mvp.ui.subscribe.view.MediaListView;
import com.belvalin.mvp.ui.subscribe.presenters.MediaListPresenter;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.toast.FastClickUtils;
import com.belvalin.widgets.image.LoadingImageView;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;
import com.belvalin.widgets.ptr.BelvaLinHeaderView;
import com.belvalin.widgets.ptr.pulse.BelvaLinFooter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SubscribeFragment extends BaseFragment implements MediaListView {

    /**
     * Created in initViews before anything is loaded, and detached in onDestroyView.
     */
    private MediaListPresenter presenter;

    /**
     * True once refreshMedia starts a page-1 request and false once loadMore starts a later page.
     * showMediaList reads it to decide whether to clear the rows first and rewrite the cache.
     */
    private boolean isRefreshing;
    /**
     * Set only by refreshIfIdle, to skip overlapping refreshes, and cleared when showMediaList or
     * showEmpty receives a result.
     */
    private boolean isRequesting;
    /**
     * The next page to request. It starts at 0, refreshMedia resets it to 1, and each non-empty
     * result advances it, so after page 1 arrives loadMore asks for page 2.
     */
    private int pageIndex;

    private LoadingImageView loadingView;
    public XRecyclerView recyclerView;
    public SubscribeAdapter mediaAdapter;

    public View noDataLayout;

    private RecyclerView iconRecyclerView;
    private CircleMediaAdapter iconAdapter;

    protected TextView subscribedText;
    protected TextView noMediaText;

    protected ImageView noSubscribeImage;

    protected View addSourceButton;

    /**
     * Shared by the empty-state image and the add-source button.
     */
    View.OnClickListener addSourceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), AddSourceActivity.class));
        }
    };

    /**
     * Any pending callbacks are dropped in onDestroy.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Used by both the main list and the icon strip. Rapid repeated taps are dropped before the
     * analytics event, and the tapped media is passed under the "subscribe_bean" extra.
     */
    private void openMediaDetail(NewsMedia data) {
        if (FastClickUtils.isFastClick()) return;
        AnalyticsEvents.mediaView("following");

        //go to MediaDetailActivity
        Intent i = new Intent(getActivity(), MediaDetailActivity.class);
        i.putExtra("subscribe_bean", data);
        startActivity(i);
    }

    private void onSubscribeStateChanged(String message) {
        // An empty text is ignored. Otherwise both adapters are emptied before loadCachedMedia, so
        // the reload starts with placeholders instead of stale rows.
        if (TextUtils.isEmpty(message)) return;
        updateLocale();
        subscribedText.setText(R.string.following);
        mediaAdapter.clearItems();
        iconAdapter.clearItems();
        loadCachedMedia();

    }

    public static SubscribeFragment newInstance() {
        return new SubscribeFragment();
    }

    /**
     * Must run after initAdapter and after subscribedText and addSourceButton are found, because
     * updateLayoutVisibility reads all three.
     */
    private void initIconList() {
        iconRecyclerView = findView(R.id.icon_recyclerview);
        FixedLinearLayoutManager layoutManager = new FixedLinearLayoutManager(getActivity(), OrientationHelper.HORIZONTAL, false);
        iconRecyclerView.setLayoutManager(layoutManager);
        iconAdapter = new CircleMediaAdapter();
        iconRecyclerView.setAdapter(iconAdapter);

        iconAdapter.setListener(new ClickListener() {
            @Override
            public void onClick(Object data) {
                onMediaClick((NewsMedia) data);
            }

            public void onMediaClick(NewsMedia data) {
                openMediaDetail(data);
            }
        });

        updateLayoutVisibility();
    }

    /**
     * Forces the list visible. When the adapter has no rows it adds six placeholders, so rows show
     * while the cache loads, and returns false; otherwise it returns true.
     */
    private boolean checkEmptyState() {
        noDataLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (mediaAdapter != null && mediaAdapter.getItems().size() <= 0) {
            fillPlaceholders();
            return false;
        }
        return true;
    }

    private void fillPlaceholders() {
        List<NewsMedia> placeHolderMediaList = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            placeHolderMediaList.add(NewsMedia.createDefault());
        }
        mediaAdapter.addItems(placeHolderMediaList);
    }

    private void initPresenter() {
        presenter = new MediaListPresenter();
        presenter.attach(getActivity(), this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.subscribe_origin_layout;
    }

    /**
     * With rows the text padding is 12dp, otherwise 20dp. The icon strip and add-source button
     * show only when there are rows and hasSubscribeAtTop is false.
     */
    private void updateLayoutVisibility() {
        boolean hasData = hasItems();

        int padding = DeviceInfo.dpToPx(getActivity(), hasData ? 12.0F : 20.0F);
        int visibility = hasData && !mediaAdapter.hasSubscribeAtTop() ? View.VISIBLE : View.GONE;
        iconRecyclerView.setVisibility(visibility);
        addSourceButton.setVisibility(visibility);
        subscribedText.setPadding(padding, padding, padding, padding);
    }

    /**
     * Chooses between the list and the empty layout by the row count; used after the single-item
     * add and remove events.
     */
    private void updateEmptyVisibility() {
        if (mediaAdapter.getItems().size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        // The presenter must exist before loadCachedMedia runs at the end of this method.
        initPresenter();

        // Registered here and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        subscribedText = findView(R.id.subscribed_tv);

        loadingView = findView(R.id.news_loading_imgview);
        loadingView.setImageResource(R.drawable.belvalin_loading);

        recyclerView = findView(R.id.news_recycler_view);
        recyclerView.setVisibility(View.VISIBLE);

        FixedLinearLayoutManager layoutManager = new FixedLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshMedia();
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        recyclerView.setRefreshHeaderView(new BelvaLinHeaderView(getActivity()));
        recyclerView.setLoadMoreFooterView(new BelvaLinFooter(getActivity()));

        // initAdapter must come before initIconList, which calls mediaAdapter.hasSubscribeAtTop
        // through updateLayoutVisibility.
        initAdapter();

        noDataLayout = findView(R.id.no_data_layout);
        noDataLayout.setVisibility(View.GONE);
        noSubscribeImage = findView(R.id.no_subscribe_iv);
        noSubscribeImage.setOnClickListener(addSourceClickListener);

        noMediaText = findView(R.id.no_media_tv);

        addSourceButton = findView(R.id.add_source_right_btn);
        addSourceButton.setOnClickListener(addSourceClickListener);

        initIconList();

        // Runs last because it touches every view found above.
        loadCachedMedia();
    }

    protected void loadCachedMedia() {
        checkEmptyState();
        presenter.getAllMediaList(new com.simple.database.callback.DbCallback<List<NewsMedia>>() {
            @Override
            public void onResult(List<NewsMedia> data) {
                // A null or empty cache leaves the placeholders in place until the network result
                // arrives.
                if (data != null && data.size() > 0) {
                    // Drops the placeholders first. On first load pageIndex is 0, so showMediaList
                    // appends the cached rows, moves pageIndex to 1 without saving, and
                    // refreshMedia then requests page 1.
                    mediaAdapter.clearItems();
                    showMediaList(data);
                }
                refreshMedia();  // always fetch, even after showing cached data
            }
        });
    }

    protected void initAdapter() {
        mediaAdapter = new SubscribeAdapter();
        mediaAdapter.setOnMediaClickListener(new SubscribeAdapter.OnMediaClickListener() {
            @Override
            public void onMediaClick(NewsMedia data) {
                openMediaDetail(data);
            }
        });
        recyclerView.setAdapter(mediaAdapter);
    }

    /**
     * Clearing isRefreshing keeps the current rows, and the next page is appended to them.
     */
    protected void loadMore() {
        isRefreshing = false;
        presenter.fetchSubscribedMediaList(pageIndex);

    }


    @Override
    public void showMediaList(List<NewsMedia> list) {
        recyclerView.setRefreshing(false);
        stopLoading();
        isRequesting = false;

        // When hasSubscribeAtTop is true, the existing rows are dropped before the new ones are
        // handled.
        if (mediaAdapter.hasSubscribeAtTop()) {
            mediaAdapter.clearItems();
        }
        recyclerView.loadMoreComplete();
        noDataLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // Only a null page-1 result with no rows shows the empty state; a null result on a later
        // page falls to the else branch.
        if (pageIndex == 1 && list == null && mediaAdapter.getItems().size() <= 0) {
            showNoFollowYet();
            return;
        }
        if (null != list && list.size() > 0) {
            // On a refresh the list is replaced and load-more is turned back on after an earlier
            // end of list.
            if (isRefreshing) {
                recyclerView.setLoadMoreEnabled(true);
                mediaAdapter.clearItems();
            }

            mediaAdapter.addItems(list);
            pageIndex++;


            // Only a refresh rewrites the cache, so it holds the refreshed page-1 rows; pages
            // added by loadMore are not saved.
            if (isRefreshing) {
                presenter.clearMediaList();
                presenter.saveAllMediaList(mediaAdapter.getItems());
            }
            // The icon strip shows only the latest page, not the whole list.
            iconAdapter.clearItems();
            iconAdapter.addItems(list);

            updateLayoutVisibility();
        } else {
            // An empty page ends paging until the next refresh turns load-more back on.
            recyclerView.setLoadMoreEnabled(false);
        }
    }

    public void refreshMedia() {
        isRefreshing = true;
        pageIndex = 1;
        presenter.fetchSubscribedMediaList(pageIndex);
    }

    /**
     * Does nothing while a request it started is pending, or while the empty layout is showing.
     */
    public void refreshIfIdle() {
        if (!isRequesting) {
            if (noDataLayout.getVisibility() == View.VISIBLE) return;
            isRequesting = true;
            refreshMedia();
        }
    }

    /**
     * Also clears the cached list, so a later loadCachedMedia finds nothing and shows
     * placeholders.
     */
    @Override
    public void showEmpty() {
        stopLoading();
        recyclerView.setRefreshing(false);
        recyclerView.loadMoreComplete();
        mediaAdapter.clearItems();
        presenter.clearMediaList();
        showNoFollowYet();
        isRequesting = false;
    }

    public void showNoFollowYet() {
        recyclerView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        noMediaText.setText(R.string.no_follow_yet);

        iconAdapter.clearItems();
        updateLayoutVisibility();
    }

    protected boolean hasItems() {
        return (mediaAdapter != null && mediaAdapter.getItems().size() > 0);
    }

    public void startLoading() {
        if (loadingView != null) {
            loadingView.showLoading();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(SubscribeFragment.this);
        presenter.detach();
        super.onDestroyView();
    }

    /**
     * Only kind 1 is handled; other kinds are ignored.
     */
    public void onEventMainThread(TypedString message) {
        switch (message.kind) {
            case 1:
                onSubscribeStateChanged(message.text);
                break;
        }
    }

    /**
     * Count 1 refreshes from page 1, 2 puts the media at the top, and 3 removes it. Any other
     * count, or a null media, returns without touching visibility.
     */
    public void onEventMainThread(MediaState mediaState) {
        switch (mediaState.count) {
            case 1:
                refreshMedia();
                return;
            case 2:
                if (mediaState.media != null) {
                    mediaAdapter.addItemToTop(mediaState.media);
                } else {
                    return;
                }
                break;
            case 3:
                if (mediaState.media != null) {
                    mediaAdapter.removeItem(mediaState.media);
                } else {
                    return;
                }
                break;
            default:
                return;
        }
        updateEmptyVisibility();
    }


    public void stopLoading() {
        if (loadingView != null) {
            loadingView.resetState();
        }
    }


}
