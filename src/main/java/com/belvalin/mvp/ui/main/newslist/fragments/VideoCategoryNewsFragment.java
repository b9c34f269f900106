/*
 * News list for a video category that reacts to EventBus item events. State 5 loads video data for
 * every visible video row and copies the returned flags, images and thumbnails into the list's
 * item. State 4 preloads the items on both sides of a position. An ItemListResult whose tag
 * matches this adapter is handed to the presenter through the handler, then every item's
 * "from_tab_video" extra is set from postHideLoadingEvent.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.belvalin.adapters.vh.recycler.news.video.holder2.VideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.holder.presenter.VideoHolderPresenter;
import com.belvalin.adapters.vh.recycler.news.video.url.VideoUrlManager;
import com.belvalin.adapters.vh.recycler.news.video.preload.VideoPreloader;
import com.belvalin.analytics.model.ItemListResult;
import com.belvalin.analytics.model.ItemState;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.presenter.VideoPresenter;
import com.belvalin.utils.ListUtils;

import java.util.List;

public class VideoCategoryNewsFragment extends CalculateNewsFragment {

    private void reportVisibleItems() {
        LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
        // p() and r() count the refresh header at 0, so item i sits at position i + 1; the range
        // is clamped to the items. With p()=3 and r()=6, items 2 to 5 are visited, and at the top
        // p()=0 starts at item 0.
        final int start = Math.max(layout.findFirstVisibleItemPosition() - 1, 0);
        int end = Math.min(layout.findLastVisibleItemPosition() - 1, adapter.getItems().size() - 1);

        for (int i = start; i <= end; i++) {
            final NewsItem newsItem = (NewsItem) getAdapter().getItems().get(i);
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i + 1);
            if (holder instanceof VideoViewHolder) {
                // Passes 1 to VideoUrlManager.loadVideo with a holder presenter whose forwardBind
                // writes into the list's own item. A null loaded item leaves that item unchanged.
                VideoUrlManager.loadVideo(newsItem, 1, new VideoHolderPresenter((VideoViewHolder) holder) {
                    @Override
                    public void forwardBind(NewsItem newItem_inner, int position) {
                        if (newItem_inner != null) {
                            // copy extra info
                            newsItem.copyFlags(newItem_inner);
                            newsItem.images = newItem_inner.images;
                            newsItem.thumbnails = newItem_inner.thumbnails;
                        }

                    }
                });
            }
        }
    }

    /**
     * False here, so added videos get "from_tab_video" false; the bottom-tab subclass returns
     * true.
     */
    protected boolean postHideLoadingEvent() {
        return false;
    }

    protected void onVideoAdded(final ItemListResult result) {
        // The presenter change is posted to the handler, so it runs after this call returns, and
        // the notifyDataSetChanged after onVideoAdded runs before it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // hasMore true appends the items at the tail; false puts them at the head.
                if (result.hasMore) {
                    presenter.appendNews(result.items);
                } else {
                    presenter.addNewsToHead(result.items);
                }
                sendDelayedRefresh(postHideLoadingEvent());
            }
        });
    }

    /**
     * A null or empty list does nothing; otherwise every item's extras get the flag.
     */
    protected void sendDelayedRefresh(boolean hideLoading) {
        List<NewsItem> items = adapter.getItems();
        if (ListUtils.isNotEmpty(items)) {
            for (NewsItem item: items) {
                item.extras.putBoolean("from_tab_video", hideLoading);
            }
        }
    }

    @Override
    protected void initPresenter() {
        // Replaces the presenter with a VideoPresenter without calling the base method.
        presenter = new VideoPresenter();
    }

    public void onEventMainThread(ItemState itemState) {
        // Any exception, such as an index out of range, is printed and not passed on.
        try {
            int pos = itemState.index;
            if (itemState.state == 5) {
                // report items
                reportVisibleItems();
            } else if (itemState.state == 4) {
                // Preloads only when both neighbours exist. With 10 items, pos 4 preloads 3 and 5,
                // while pos 0 and pos 9 preload nothing.
                if (pos > 0 && pos < adapter.getItemCount() - 1) {
                    Log.e("", "### preload ( " + (pos - 1) + ", " + (pos + 1) + ")");
                    VideoPreloader.getInstance().preload((NewsItem) adapter.getItem(pos - 1));
                    VideoPreloader.getInstance().preload((NewsItem) adapter.getItem(pos + 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(ItemListResult result) {
        // Results with no items are ignored.
        if (!ListUtils.isEmpty(result.items)) {
            final int sign = adapter.hashCode();
            // A result is tagged with the hash code of the adapter it was built for; results built
            // for another list's adapter are ignored.
            if (sign != result.total) {
                return;
            }

            onVideoAdded(result);
            adapter.notifyDataSetChanged();
        }
    }
}
