/*
 * Video news list whose autoplay needs at least one item, a running activity and
 * NewsVideoViewHolder.isAutoPlayAllowed, in place of the parent's Wi-Fi check. A GifAutoPlayLayout
 * is inflated from a ViewStub after the recycler view is set up. It is hidden when scrolling stops
 * and shown while scrolling, the opposite of the go-to-top button. Video holders in
 * VideoHolderRegistry are released on pause, on view destruction and when the page is hidden. A
 * refresh or a load-more posts a runnable 100 ms later that resets the visible player or reruns
 * the active-item calculation.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.support.design.widget.GifAutoPlayLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.adapters.vh.recycler.news.video.holder.NewsVideoViewHolder;
import com.belvalin.analytics.model.ArticleHolder;
import com.belvalin.analytics.model.TagBox;
import com.belvalin.mvp.ui.main.newslist.utils.VideoHolderRegistry;
import com.belvalin.res.R;

public class GifNewsFragment extends CalculateNewsFragment {

    ViewStub switchStub;

    GifAutoPlayLayout autoPlayLayout;

    private boolean isAutoPlayReady() {
        return (adapter.getItemCount() >= 1) &&
                (getActivity() != null && !getActivity().isFinishing()) &&
                NewsVideoViewHolder.isAutoPlayAllowed();
    }

    private void resetVisiblePlayer() {
        if (!isAutoPlayReady()) return;
        try {
            // Index 1 is the second child view currently attached to the RecyclerView, not adapter
            // position 1; any exception from the lookup or the reset is printed and ignored.
            View view = recyclerView.getChildAt(1);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder != null && holder instanceof NewsVideoViewHolder) {
                ((NewsVideoViewHolder) holder).resetPlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void recalculateActiveItem() {
        try {
            // Replaying a settling state followed by idle makes the calculator choose the active
            // item again without a real scroll.
            getActiveCalculator().onScrollStateChanged(RecyclerView.SCROLL_STATE_SETTLING);
            getActiveCalculator().onScrollIdle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean canAutoPlay() {
        return isAutoPlayReady();
    }

    @Override
    public void setScrollState(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            autoPlayLayout.setVisibility(View.GONE);
            gotoTopButton.show();
        } else {
            gotoTopButton.hide();
            autoPlayLayout.autoShow();
        }
    }

    @Override
    protected NewsListAdapter createAdapter() {
        return super.createAdapter();
    }

    @Override
    protected void initRecyclerView(View view) {
        super.initRecyclerView(view);
        switchStub = (ViewStub) view.findViewById(R.id.switch_layout);
        // ViewStub.inflate works only once per stub, so this relies on initRecyclerView running
        // once per created view.
        autoPlayLayout = (GifAutoPlayLayout) switchStub.inflate();
    }

    @Override
    public void onDestroyView() {
        VideoHolderRegistry.releaseAll();
        super.onDestroyView();
    }

    public void onEvent(String action) {
        // A player is reset only when the list has items and no registered holder is active;
        // resetVisiblePlayer then applies the full isAutoPlayReady check.
        if (adapter.getItemCount() >= 1 && !getActivity().isFinishing()) {
            if (!VideoHolderRegistry.hasActive()) {
                resetVisiblePlayer();
            }
        }
    }

    @Override
    protected void onItemEventExtra(ArticleHolder holder, int position) {
    }

    public void onEventMainThread(TagBox box) {
        // Only tag 0 is handled; the null check covers events that arrive before the stub has been
        // inflated.
        if (box.tag == 0) {
            if (autoPlayLayout != null) {
                autoPlayLayout.syncSwitchState();
            }
        }
    }

    @Override
    public void onPause() {
        VideoHolderRegistry.releaseAll();
        super.onPause();
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetVisiblePlayer();
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (autoPlayLayout != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoPlayLayout.autoShow();
                }
            }, 500);
        }
    }

    @Override
    public void loadMore() {
        super.loadMore();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recalculateActiveItem();
            }
        }, 100);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (adapter != null && !isVisibleToUser) {
            if (VideoHolderRegistry.hasActive()) {
                VideoHolderRegistry.releaseAll();
            }
        }
        if (!isVisibleToUser) {
            // Passing null drops every pending runnable and message on the shared handler,
            // including the delayed resets above and the parent's message 456, so none of them run
            // while the page is hidden.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
