/*
 * Drives item activation for video news lists from RecyclerView scrolling. initRecyclerView
 * installs a VideoNewsAdapter and wraps it, together with an item provider over the linear layout
 * manager, in a ListViewItemActiveCalculator, and a scroll listener then feeds that calculator.
 * The last scroll state is kept in a field because onScrolled gets no state argument, so each
 * scroll step replays that state. Settling to idle with items present calls onScrollIdle. Both
 * paths are gated by canAutoPlay, which is Wi-Fi only here and is overridden by subclasses.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.adapters.feed.VideoNewsAdapter;
import com.belvalin.utils.DeviceInfo;
import com.dalriro.scroll.ListViewItemActiveCalculator;
import com.dalriro.scroll.provider.LinearItemProvider;

public class CalculateNewsFragment extends NewsListFragment {
    private int scrollState;
    private ListViewItemActiveCalculator autoPlayHelper;

    protected ListViewItemActiveCalculator getActiveCalculator() {
        return autoPlayHelper;
    }

    protected boolean canAutoPlay() {
        return DeviceInfo.isWifi(getContext());
    }

    @Override
    protected NewsListAdapter createAdapter() {
        return adapter;
    }

    @Override
    protected void initRecyclerView(View view) {
        super.initRecyclerView(view);
        adapter = new VideoNewsAdapter(recyclerView);
        // The layout manager must be a LinearLayoutManager or this cast throws; the calculator is
        // built after the adapter assignment so it wraps the VideoNewsAdapter just created.
        autoPlayHelper = new ListViewItemActiveCalculator(
                (VideoNewsAdapter) adapter,
                new LinearItemProvider((LinearLayoutManager) recyclerView.getLayoutManager(), recyclerView));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
                if ((scrollState == RecyclerView.SCROLL_STATE_IDLE) &&
                        (adapter.getItemCount() > 0) &&
                        canAutoPlay()) {
                    autoPlayHelper.onScrollIdle();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (canAutoPlay()) {
                    autoPlayHelper.onScrollStateChanged(scrollState);
                }
            }
        });
    }
}
