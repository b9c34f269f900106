/*
 * Screen listing media sources that can be followed, loaded page by page. MediaListPresenter
 * fetches the first page with a null cursor and later pages with the last item's id, and
 * showMediaList appends each page. Follow toggles go to SubscribePresenter; its showSubscribeState
 * updates the matching item and broadcasts a MediaState. MediaState events with count 1 from
 * elsewhere update the item in place. EventBus registration starts in onViewsCreated and ends in
 * onDestroy.
 */
package com.belvalin.mvp.ui.subscribe;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aspsine.irecyclerview.XRecyclerView;
import com.aspsine.irecyclerview.footer.FooterView;
import com.aspsine.irecyclerview.listeners.OnLoadMoreListener;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.MediaState;
import com.belvalin.beans.NewsMedia;
import com.belvalin.callback2.ClickListener;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.search.MediaSearchActivity;
import com.belvalin.mvp.ui.subscribe.adapter.MediaAdapter;
import com.belvalin.mvp.ui.subscribe.view.MediaListView;
import com.belvalin.mvp.ui.subscribe.view.SubscribeView;
import com.belvalin.mvp.ui.subscribe.presenters.MediaListPresenter;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.res.R;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.toast.FastClickUtils;
import com.belvalin.widgets.image.LoadingImageView;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;
import com.belvalin.widgets.ptr.pulse.BelvaLinFooter;
import de.greenrobot.event.EventBus;

import java.util.List;

public class AddSourceActivity extends BaseActionBarActivity implements MediaListView,
        SubscribeView {

    XRecyclerView recyclerView;

    BelvaLinFooter loadMoreFooter;

    private LoadingImageView loadingView;

    TextView toolbarTitle;

    MediaAdapter mediaAdapter;
    private MediaListPresenter mediaListPresenter;
    private SubscribePresenter subscribePresenter;

    /**
     * The adapter and subscribe presenter exist from construction; the media list presenter is
     * created later in onViewsCreated, before any load-more callback can fire.
     */
    public AddSourceActivity() {

        mediaAdapter = new MediaAdapter();

        subscribePresenter = new SubscribePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscribe;
    }

    @Override
    protected void onViewsCreated() {

        toolbarTitle = findViewByIdAndCast(R.id.toolbar_title);
        toolbarTitle.setText(R.string.add_source);

        recyclerView = findViewByIdAndCast(R.id.news_recycler_view);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(this));
        recyclerView.setRefreshEnabled(false);
        loadMoreFooter = new BelvaLinFooter(this);
        recyclerView.setLoadMoreFooterView(loadMoreFooter);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The cursor is the id of the last loaded item, or "" when the list is empty.
                mediaListPresenter.fetchMediaList(getLastMediaId());
            }

        });

        recyclerView.setAdapter(mediaAdapter);
        mediaAdapter.setSubscribeListener(new MediaAdapter.SubscribeListener() {
            @Override
            public void onSubscribeChanged(int position, boolean isSubscribed) {

                AnalyticsEvents.mediaFollow("add_source");

                NewsMedia bean = (NewsMedia) mediaAdapter.getItem(position);
                if (isSubscribed) {
                    // Items are identified to the subscribe presenter by iconTag.
                    subscribePresenter.subscribe(bean.iconTag);
                } else {
                    subscribePresenter.unSubscribe(bean.iconTag);
                }
            }
        });

        mediaAdapter.setListener(new ClickListener() {
            @Override
            public void onClick(Object obj) {
                openMediaDetail((NewsMedia) obj);
            }

            public void openMediaDetail(NewsMedia media) {
                // Rapid repeat taps are dropped, so only one detail screen opens.
                if (!FastClickUtils.isFastClick()) {

                    AnalyticsEvents.mediaView("add_source");

                    Intent intent = new Intent(AddSourceActivity.this, MediaDetailActivity.class);
                    intent.putExtra("subscribe_bean", media);
                    startActivity(intent);
                }
            }
        });

        mediaListPresenter = new MediaListPresenter();
        mediaListPresenter.attach(this, this);
        mediaListPresenter.fetchMediaList(null);

        subscribePresenter.attach(getApplicationContext(), this);

        loadingView = findViewByIdAndCast(R.id.news_loading_imgview);
        loadingView.setImageResource(R.drawable.belvalin_loading);
        // The adapter is normally empty here, so the loader shows until showMediaList resets it.
        if (mediaAdapter.getItemCount() == 0) {
            loadingView.showLoading();
        }

        findViewById(R.id.news_search_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddSourceActivity.this, MediaSearchActivity.class);
                startActivity(intent);
            }
        });

        EventBus.getDefault().register(this);

    }

    @Override
    public void showEmpty() {

    }

    /**
     * Matches on iconTag rather than title, returns the first match, and returns null when nothing
     * matches.
     */
    private NewsMedia findMediaByName(String title) {

        List<NewsMedia> mediaList = mediaAdapter.getItems();

        for (NewsMedia bean : mediaList) {
            if (bean.iconTag.equals(title)) {
                return bean;
            }
        }

        return null;
    }

    private void postSubscribeEvent(NewsMedia bean) {
        MediaState evt = new MediaState();
        // A subscribed item posts count 2, otherwise 3. This screen only handles count 1, so its
        // own posts do not loop back into updateSubscriptionState.
        evt.count = bean.subscribed ? 2 : 3;
        evt.title = bean.iconTag;
        evt.media = bean;
        EventBus.getDefault().post(evt);
    }

    @Override
    public void showSubscribeState(String channel, boolean subscribed) {

        NewsMedia bean = findMediaByName(channel);
        if (bean != null) {
            bean.subscribed = subscribed;
            mediaAdapter.notifyDataSetChanged();
            postSubscribeEvent(bean);
        }

    }

    /**
     * Appends pages instead of replacing them. An empty or null page adds nothing but still stops
     * the loading view and hides the footer.
     */
    @Override
    public void showMediaList(List<NewsMedia> mediaList) {

        loadingView.resetState();

        if (!ListUtils.isEmpty(mediaList)) {
            mediaAdapter.addItems(mediaList);
        }
        loadMoreFooter.setStatus(FooterView.Status.GONE);
    }

    private String getLastMediaId() {

        int length = mediaAdapter.getItemCount();

        // For example, with 3 items this returns the id of the item at index 2.
        return length == 0 ? "" : mediaAdapter.getItems().get(length - 1).id;
    }

    @Override
    protected void onDestroy() {
        // Both presenters are detached and the bus unregistered before the base class tears down.
        mediaListPresenter.detach();
        subscribePresenter.detach();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(MediaState evt) {

        // Only count 1 is handled; every other count is ignored here.
        switch (evt.count) {
            case 1:
                updateSubscriptionState(evt);
                break;
        }
    }

    private void updateSubscriptionState(MediaState evt) {

        // Events without a title are ignored, because items are matched by iconTag.
        if (TextUtils.isEmpty(evt.title)) {
            return;
        }

        for (NewsMedia media : mediaAdapter.getItems()) {

            if (media.iconTag.equals(evt.title)) {
                // Only the first item with a matching iconTag is updated, and it takes the event's
                // loading flag as its subscribed state.
                media.subscribed = evt.loading;
                mediaAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

}
