/*
 * Searches news media by keyword and shows matches in a list built on SubscribeFragment. doSearch
 * clears the list, starts the fragment's loading state and asks the presenter for media.
 * showMediaList stops loading and shows either the matches or the no-data view, and onSearchReset
 * cancels the pending fetch. The nested fragment subscribes and unsubscribes rows through its own
 * SubscribePresenter, and it re-runs the current search whenever refreshMedia is called, except
 * once right after a subscribe toggle. The activity works directly on the fragment's views and
 * adapter held in its field.
 */
package com.belvalin.mvp.ui.search;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.vh.recycler.news.media.MediaSubscribeHolder;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.beans.NewsMedia;
import com.belvalin.callback2.ClickListener;
import com.belvalin.mvp.ui.main.newslist.fragments.SubscribeFragment;
import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;
import com.belvalin.mvp.ui.subscribe.adapter.MediaAdapter;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.mvp.ui.subscribe.view.SubscribeView;
import com.belvalin.res.R;
import com.belvalin.utils.toast.FastClickUtils;

import java.util.List;

public class MediaSearchActivity extends BaseSearchActivity {
    /**
     * Created once by createFragment; the activity uses it directly for its views and adapter.
     */
    private MySubScribeFragment fragment;

    @Override
    protected Fragment createFragment() {
        // Reuses an existing instance, so repeated calls return the same fragment the activity
        // works on.
        if (this.fragment == null) {
            this.fragment = new MySubScribeFragment();
        }

        return this.fragment;
    }

    @Override
    protected void clearResults() {
        // Empties the adapter and hides both the list and the no-data view, so neither shows until
        // results arrive.
        this.fragment.mediaAdapter2.clearItems();

        this.fragment.recyclerView.setVisibility(View.GONE);
        this.fragment.noDataLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onSearchReset() {
        //取消网络操作
        presenter.cancelFetchMediaWithKeywords(this.keyword);
        fragment.stopLoading();
    }

    @Override
    public void showMediaList(List<NewsMedia> mediaList) {
        super.showMediaList(mediaList);
        fragment.stopLoading();

        // A null or empty list shows the no-data view; otherwise the items are added to an adapter
        // that doSearch emptied first.
        if (mediaList != null && mediaList.size() > 0) {
            fragment.recyclerView.setVisibility(View.VISIBLE);
            fragment.noDataLayout.setVisibility(View.GONE);
            fragment.mediaAdapter2.addItems(mediaList);
        } else {
            fragment.recyclerView.setVisibility(View.GONE);
            fragment.noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Requests the soft keyboard once the base setup is complete.
        showSoftInput();
    }

    @Override
    protected void doSearch(String keyword) {
        this.clearResults();
        this.fragment.startLoading();
        presenter.fetchMediaWithKeywords(keyword);
    }

    public static class MySubScribeFragment extends SubscribeFragment implements SubscribeView {
        /**
         * Set when the user toggles a subscription in the list, so that the next refreshMedia
         * skips one re-search; that call resets it.
         */
        private boolean ignoreNextRefresh = false;

        public MediaAdapter mediaAdapter2;

        /**
         * Separate presenter for subscribe actions, attached to this fragment in loadCachedMedia.
         */
        SubscribePresenter presenter2 = new SubscribePresenter();

        /**
         * Linear scan that returns the first item with the given iconTag, or null.
         */
        private NewsMedia findMedia(String iconTag) {
            for (NewsMedia newsMedia : mediaAdapter2.getItems()) {
                if (newsMedia.iconTag.equals(iconTag)) {
                    return newsMedia;
                }
            }

            return null;
        }

        /**
         * Updates the matching row's subscribed flag and redraws the list; a tag not in the list
         * is ignored.
         */
        @Override
        public void showSubscribeState(String iconTag, boolean state) {
            NewsMedia newsMedia = this.findMedia(iconTag);
            if (newsMedia != null) {
                newsMedia.subscribed = state;
                mediaAdapter2.notifyDataSetChanged();
            }
        }

        @Override
        public void showMediaList(List<NewsMedia> mediaList) {
            super.showMediaList(mediaList);
        }

        /**
         * Adjusts the base subscribe layout for search: white list background, no add-source
         * button or subscribed label, and a no-result text and image, with the image's click
         * handler removed.
         */
        @Override
        protected void initViews() {
            super.initViews();

            recyclerView.setBackgroundColor(Color.WHITE);
            addSourceButton.setVisibility(View.GONE);
            subscribedText.setVisibility(View.GONE);

            noMediaText.setText(R.string.no_search_result);
            noSubscribeImage.setImageResource(R.drawable.media_empty);
            noSubscribeImage.setOnClickListener(null);
        }

        /**
         * Does not call super; here it only attaches presenter2, so this fragment receives
         * subscribe results.
         */
        @Override
        protected void loadCachedMedia() {
            presenter2.attach(getActivity(), this);
        }

        @Override
        protected void initAdapter() {
            // Refresh and load-more are turned off; the list is filled only by doSearch results.
            recyclerView.setRefreshEnabled(false);
            recyclerView.setLoadMoreEnabled(false);

            mediaAdapter2 = new SearchMediaAdapter();
            recyclerView.setAdapter(mediaAdapter2);

            mediaAdapter2.setSubscribeListener(new MediaAdapter.SubscribeListener() {
                @Override
                public void onSubscribeChanged(int index, boolean b) {
                    // Fast repeated taps are dropped. Otherwise the next refresh is marked to be
                    // skipped, and the tapped row's iconTag is subscribed or unsubscribed
                    // according to b; if no item is found, the list is only redrawn.
                    if (!FastClickUtils.isFastClick()) {
                        ignoreNextRefresh = true;

                        NewsMedia item = (NewsMedia) mediaAdapter2.getItem(index);

                        if (item == null) {
                            mediaAdapter2.notifyDataSetChanged();
                            return;
                        }

                        if (b) {
                            presenter2.subscribe(item.iconTag);
                        } else {
                            presenter2.unSubscribe(item.iconTag);
                        }

                        AnalyticsEvents.mediaFollow("media_search");
                    }
                }
            });

            mediaAdapter2.setListener(new ClickListener() {
                public void openMediaDetail(NewsMedia media) {
                    if (!FastClickUtils.isFastClick()) {
                        AnalyticsEvents.mediaView("media_search");

                        Intent intent = new Intent(getActivity(), MediaDetailActivity.class);
                        intent.putExtra("subscribe_bean", media);
                        startActivity(intent);
                    }
                }

                // The clicked object is treated as NewsMedia and opens its detail screen, passed
                // as the subscribe_bean extra.
                @Override
                public void onClick(Object v) {
                    openMediaDetail((NewsMedia) v);
                }
            });
        }

        /**
         * Unless a toggle has just set ignoreNextRefresh, re-runs the current search through the
         * activity, which clears and reloads the list. In that case only the flag is reset.
         */
        @Override
        public void refreshMedia() {
            if (this.ignoreNextRefresh) {
                this.ignoreNextRefresh = false;
            } else {
                MediaSearchActivity searchActivity = (MediaSearchActivity) getActivity();

                if (searchActivity != null) {
                    searchActivity.doSearch(searchActivity.keyword);
                }
            }
        }

        /**
         * Always reports false, whatever the adapter holds.
         */
        @Override
        protected boolean hasItems() {
            return false;
        }
    }

    /**
     * Media adapter for search results that always builds MediaSubscribeHolder rows from
     * media_lv_item, whatever view type is requested.
     */
    public static class SearchMediaAdapter extends MediaAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return createMediaHolder(parent, i);
        }

        @Override
        protected void bindMedia(MediaSubscribeHolder holder, int index, NewsMedia media) {
            // The adapter's subscribeListener is passed to the holder, which is how toggles reach
            // the fragment's handler.
            holder.bind(media, index, subscribeListener, null);
            bindClickListener(holder, media);
        }

        @Override
        public MediaSubscribeHolder createMediaHolder(ViewGroup parent, int i) {
            View view = inflateView(parent, R.layout.media_lv_item);
            return new MediaSubscribeHolder(view, 1);
        }
    }
}
