/*
 * Shows a topic screen. It reads the topic item from the launching intent, puts its summary in the
 * toolbar title and hosts a SpecialNewsFragment that lists the topic's news. Scroll deltas from
 * the fragment's list add up in scrollOffset, and showLoading uses that running total to switch
 * the action bar between a translucent drawable and solid white. The overflow button hands the
 * topic item to the fragment's presenter for sharing. When the screen is opened from a push, the
 * intent's push id and notify id clear the pending message, report it and dismiss the notification
 * dialog.
 */
package com.belvalin.mvp.ui.special;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemBus;
import com.belvalin.mvp.ui.special.fragment.SpecialNewsFragment;
import com.belvalin.push.common.NotificationDialogs;
import com.belvalin.push.common.PushStats;
import com.belvalin.push.common.queue.PendingPushManager;
import com.belvalin.res.R;

public class SpecialNewsActivity extends BaseActionBarActivity {
    private NewsItem newsItem;
    private SpecialNewsFragment fragment;
    /**
     * Running sum of every dy received since onDataReady; it is never reset.
     */
    private int scrollOffset;
    /**
     * Stays zero until the action bar has been measured, then holds the first non-zero height.
     */
    private int titleBarHeight = 0;

    // Keeps the translucent title background until the list has scrolled past the title bar height
    private void showLoading() {
        if (titleBarHeight == 0) titleBarHeight = actionBar.getHeight();
        // Before layout the height is still zero, and returning here avoids dividing by zero.
        if (titleBarHeight == 0) return;
        // Integer division: with a 56 px bar, offsets 0 to 55 give 0 and keep the drawable, while
        // 56 and above give 1 or more and turn the bar white.
        if (scrollOffset / titleBarHeight < 1.0F) {
            actionBar.setBackgroundResource(R.drawable.ic_video_title_bg);
        } else {
            actionBar.setBackgroundColor(Color.WHITE);
        }
    }

    @Override protected void initViews() {
        super.initViews();
        if (rightButton != null) {
            rightButton.setImageResource(R.drawable.detail_menu_more_icon);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (fragment != null) {
                        // showLocateFailed returns the fragment's presenter, which exists only
                        // after the fragment's initPresenter has run.
                        fragment.showLocateFailed().showShareDialog(newsItem);
                    }
                }
            });
        }
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_special_news;
    }

    @Override protected void onDataReady() {
        newsItem = NewsItemBus.getNewsItemFromIntent(getIntent());
        // Without a topic item nothing is set up: no title, fragment, push handling or action bar
        // background.
        if (newsItem == null) return;
        TextView titleView = findViewByIdAndCast(R.id.toolbar_title);
        titleView.setText(newsItem.summary);
        fragment = SpecialNewsFragment.newInstance(newsItem);
        addFragment(R.id.special_news_container, fragment);
        fragment.setScrollListener(new RecyclerView.OnScrollListener() {

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy is positive when scrolling down and negative when scrolling up, so the sum
                // tracks how far the list is from its top.
                scrollOffset = scrollOffset + dy;
                showLoading();
            }
        });
        String newsSource = getIntent().getStringExtra("news_source");
        fragment.setNewsSource(newsSource);
        final String pushId = getIntent().getStringExtra("push_id");
        if (!TextUtils.isEmpty(pushId)) {
            PendingPushManager.getInstance().clearMessage(pushId);
            PushStats.reportRegistration(this, pushId, "topic");
        }
        // A missing notify id falls back to 0, which is still passed to dismiss.
        final int notifyId = getIntent().getIntExtra("notify_id", 0);
        NotificationDialogs.dismiss(notifyId);
        // Starts with the translucent background, which matches an offset of zero.
        actionBar.setBackgroundResource(R.drawable.ic_video_title_bg);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        goToMainIfNotLoggedIn();
    }
}
