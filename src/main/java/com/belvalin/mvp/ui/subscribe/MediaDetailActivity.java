/*
 * Detail screen for one media source: a header with avatar and name, a news list fragment, and a
 * follow toggle. The media arrives as the "subscribe_bean" Parcelable extra, which
 * AddSourceActivity supplies. The subscribed field is the source of truth for the toggle. It is
 * set from the extra, from SubscribePresenter results, and from MediaState events with count 1,
 * and each change redraws the toggle through updateSubscribeButton.
 */
package com.belvalin.mvp.ui.subscribe;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.MediaState;
import com.belvalin.beans.NewsMedia;
import com.belvalin.mvp.ui.BaseLoginActivity;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.subscribe.view.SubscribeView;
import com.belvalin.mvp.ui.subscribe.fragments.MediaNewsListFragment;
import com.belvalin.mvp.ui.subscribe.presenters.SubscribePresenter;
import com.belvalin.res.R;
import com.belvalin.widgets.image.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import de.greenrobot.event.EventBus;

public class MediaDetailActivity extends BaseLoginActivity implements SubscribeView {

    CircleImageView mediaAvatar;
    TextView mediaName;
    View headerView;

    private SubscribePresenter subscribePresenter;
    private MediaNewsListFragment newsListFragment;
    private boolean subscribed;
    private ToggleButton subscribeToggle;

    private NewsMedia media;

    /**
     * Sets both the label and the checked state, so the toggle always reflects the field even
     * after its own click has flipped it.
     */
    private void updateSubscribeButton(boolean subscribed) {
        if (subscribed) {
            subscribeToggle.setText(getString(R.string.following));
            subscribeToggle.setChecked(true);
        } else {
            subscribeToggle.setText(getString(R.string.subscribe));
            subscribeToggle.setChecked(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.subscribe_list_layout;
    }

    private void initPresenter() {
        subscribePresenter = new SubscribePresenter();
        subscribePresenter.attach(this, this);
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            media = getIntent().getParcelableExtra("subscribe_bean");
            subscribed = media.subscribed;
        }
    }

    @Override
    protected void onViewsCreated() {

        // Must run first: the presenter setup, fragment creation and header binding below all read
        // media.
        readIntentExtras();

        initPresenter();

        headerView = findViewById(R.id.toolbar_media_layout);
        mediaAvatar = findViewByIdAndCast(R.id.toolbar_media_iv);
        mediaName = findViewByIdAndCast(R.id.toolbar_media_name_tv);
        newsListFragment = MediaNewsListFragment.newInstance(media, "");

        mediaName.setText(media.title);
        ImageLoader.getInstance().displayImage(media.iconUrl, mediaAvatar,
                ImageOptions.getMediaOptions());

        // The header starts hidden; the fragment's scroll callback shows or hides it.
        headerView.setVisibility(View.GONE);

        subscribeToggle = findViewByIdAndCast(R.id.subscribe_tv);

        newsListFragment.setListener(new MediaNewsListFragment.ScrollListener() {

            @Override
            public void onVisibilityChanged(boolean visible) {
                headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });

        addFragment(R.id.fragment_container, newsListFragment);

        subscribeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnalyticsEvents.mediaFollow("media_home");

                toggleSubscription();
            }
        });

        updateSubscribeButton(subscribed);

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showSubscribeState(String channel, boolean subscribed) {
        this.subscribed = subscribed;
        updateSubscribeButton(subscribed);
    }

    /**
     * Decides from the stored field, not from the toggle's checked state, which a click has
     * already flipped.
     */
    private void toggleSubscription() {
        if (subscribed) {
            subscribePresenter.unSubscribe(media.iconTag);
        } else {
            subscribePresenter.subscribe(media.iconTag);
        }
    }

    public void onEventMainThread(MediaState evt) {

        // Only count 1 events change the state; other counts are ignored.
        switch (evt.count) {
            case 1:
                subscribed = evt.loading;
                updateSubscribeButton(subscribed);
                break;
        }

    }

}
