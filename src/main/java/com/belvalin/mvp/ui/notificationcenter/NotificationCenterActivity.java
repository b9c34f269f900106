package com.belvalin.mvp.ui.notificationcenter;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.notificationcenter.adapter.NotificationPagerAdapter;
import com.belvalin.push.common.PushStats;
import com.belvalin.push.common.queue.PendingPushManager;
import com.belvalin.res.R;

import de.greenrobot.event.EventBus;

public class NotificationCenterActivity extends BaseActionBarActivity {
    PagerSlidingTabStrip tabStrip;
    ViewPager viewPager;
    NotificationPagerAdapter pagerAdapter;

    private int unreadCount = 0;

    /**
     * Shows nothing itself. When launched with a push_id extra, it clears that pending push and
     * reports it.
     */
    private void showLoading() {
        String pushNotificationId = getIntent().getStringExtra("push_id");
        if (!TextUtils.isEmpty(pushNotificationId)) {
            PendingPushManager.getInstance().clearMessage(pushNotificationId);
            PushStats.reportRegistration(this, pushNotificationId, "comment");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        TextView toolbarTitle = findViewByIdAndCast(R.id.toolbar_title);
        toolbarTitle.setText(R.string.notification);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification;
    }

    @Override
    protected void onViewsCreated() {
        // Needed for onEventMainThread. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // Defaults to 0 when the extra is absent, and then the tab title is never decremented.
        unreadCount = getIntent().getIntExtra("unread_msg", 0);
        viewPager = findViewByIdAndCast(R.id.viewpager);
        pagerAdapter =
            new NotificationPagerAdapter(getFragmentManager(), unreadCount);
        viewPager.setAdapter(pagerAdapter);
        tabStrip = findViewByIdAndCast(R.id.indicator);
        tabStrip.setShouldExpand(true);
        tabStrip.setTextProvider(new PagerSlidingTabStrip.TextProvider() {
            @Override
            public int getSelectedTextColor() {
                return getResources().getColor(R.color.belvalin_red);
            }

            @Override
            public int getUnselectedTextColor() {
                return getResources().getColor(android.R.color.black);
            }

            @Override
            public int getIndicatorColor() {
                return getResources().getColor(R.color.belvalin_red);
            }

            @Override
            public void onTabReselected(int position) {

            }
        });
        tabStrip.setViewPager(viewPager);
        showLoading();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goToMainIfNotLoggedIn();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any Integer event lowers the count by exactly one, whatever its value. The count never drops
     * below zero. NotificationFragment posts -1 on the first click of an unread entry.
     */
    public void onEventMainThread(Integer numEvent) {
        if (unreadCount > 0) {
            --unreadCount;
            // The strip's first child holds the tabs. Only the first tab's title shows the unread
            // count.
            ViewGroup viewGroup = (ViewGroup) tabStrip.getChildAt(0);
            if (viewGroup != null) {
                // The first child of the tab container is the title text view
                TextView title = (TextView) viewGroup.getChildAt(0);
                title.setText(pagerAdapter.getUnreadTitle(unreadCount));
            }
        }
    }
}
