/*
 * Drives the main screen's bottom navigation bar: it builds the tabs, maps each tab to a lazily
 * created fragment and switches fragments by hiding the current one and adding or showing the
 * target. The host activity supplies the fragment manager, status bar colour, news loading state
 * and a treasure box controller through MainNavigatorHost. initViews must run first, because it
 * looks up the quiz image and shadow views, builds the tabs, registers the listener and installs
 * MainFragment as the current fragment. It also slides the bar, quiz image and shadow in or out
 * together, manages the home and video badges with their timers, and routes launch and push
 * intents to a tab.
 */
package com.belvalin.mvp.ui.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ashokvarma.bottomnavigation.NavigationBar;
import com.ashokvarma.bottomnavigation.NavigationTab;
import com.ashokvarma.bottomnavigation.BadgeItem;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.belvalin.ads.ImageLoader2;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.BundleCommand;
import com.belvalin.analytics.model.ValueBox;
import com.belvalin.adapters.vh.recycler.news.video.player.VideoPlayerBase;
import com.belvalin.app.state.StatusHolder;
import com.belvalin.config.AppSettings;
import com.belvalin.config.PromotionConfig;
import com.belvalin.config.TipsConfig;
import com.belvalin.facebook.User;
import com.belvalin.mvp.ui.main.helper.HomeBadgeConfig;
import com.belvalin.mvp.ui.main.helper.VideoBadgeConfig;
import com.belvalin.mvp.ui.main.fragments.MainFragment;
import com.belvalin.mvp.ui.main.fragments.MeFragment;
import com.belvalin.mvp.ui.main.fragments.MiniVideoController;
import com.belvalin.mvp.ui.main.newslist.fragments.VideoBottomTabFragment;
import com.belvalin.mvp.ui.main.newslist.presenter.SocialPresenter;
import com.belvalin.mvp.ui.main.widgets.VideoTabTipsAnimator;
import com.belvalin.mvp.ui.promotion.checkin.PromotionFragment;
import com.belvalin.mvp.ui.promotion.util.PromotionAnalytics;
import com.belvalin.mvp.ui.quiz.QuizActivity;
import com.belvalin.mvp.ui.quiz.QuizConfig;
import com.belvalin.push.common.NotificationDialogs;
import com.belvalin.push.common.PushStats;
import com.belvalin.push.common.queue.PendingPushManager;
import com.belvalin.res.R;
import com.belvalin.utils.ActivityStack;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.DeviceInfo;

import de.greenrobot.event.EventBus;

/**
 * Bottom Navigation 相关逻辑
 */
public class MainNavigator {
    /**
     * Tab requested by the launching intent's "tab" extra (default 0); read in the constructor and
     * used by initViews to pick and later select the first tab.
     */
    private int initialTab;
    /**
     * Index of the last tab, recomputed by setupTabs as tabCount - 1; handleIntent and
     * isPromotionTabSelected compare positions against it.
     */
    public static int lastTabIndex = 3;
    private final NavigationBar navigationBar;
    private MainNavigatorHost host;
    private View rootView;
    private Context context;

    private ImageView quizTabImage;
    private View shadowView;
    private boolean isAnimating = false;
    private boolean isQuizEnabled = false;
    private int tabCount;

    /**
     * Tab to return to when the quiz placeholder is tapped; the listener never stores position 2,
     * and refresh rebuilds the tabs with this one selected.
     */
    private int lastSelectedTab = initialTab;
    private int unreadCount = 0;
    private String promotionParam = "";
    /**
     * Extras for the promotion and "me" tabs, held until a fragment consumes them; openPromotion
     * clears them so they apply only once.
     */
    private Bundle pendingArgs;

    /**
     * Fragment now shown in the container; showFragment hides it before showing the next and skips
     * the transaction when the target is already current.
     */
    private Fragment currentFragment;
    private VideoBottomTabFragment videoFragment;
    private MainFragment mainFragment;
    private MeFragment meFragment;
    private PromotionFragment promotionFragment;

    private BottomNavigationItem quizItem;
    private BadgeItem videoBadge;
    private BadgeItem homeBadge;
    /**
     * Separate main-thread handlers so badge timers can be cancelled without dropping the delayed
     * tab selections and home event posted on mainHandler; release clears both.
     */
    private Handler badgeTimerHandler = new Handler(Looper.getMainLooper());
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set after the first visit to the video tab so later visits refresh the "video" category only
     * when its adapter is empty.
     */
    private boolean videoTabShown = false;

    /**
     * Routes bar taps: a new selection switches fragments and closes any mini video, while a
     * reselection refreshes the tab in place or opens the quiz.
     */
    private NavigationBar.OnTabSelectedListener tabSelectedListener = new NavigationBar.OnTabSelectedListener() {
        @Override
        public void onTabSelected(int position) {
            MainNavigator.this.onTabSelected(position);
            StatusHolder.getInstance().markActive();
            MiniVideoController.sendVideoClosedEvent();

            // Position 2 is the quiz placeholder slot when the quiz is enabled (home 0, video 1,
            // quiz 2); it is not stored, so onQuizTabClicked can jump back to the real previous
            // tab.
            if (position != 2) {
                lastSelectedTab = position;
            }
        }

        @Override
        public void onTabUnselected(int position) {

        }

        @Override
        public void onTabReselected(int position) {
            DebugLog.logError("", "### onTabReselected : " + position);
            // With the quiz enabled and at least five tabs, reselecting position tabCount - 3
            // (position 2 when there are five) opens the quiz instead of refreshing.
            if (isQuizEnabled && tabCount >= 5) {
                if (position == tabCount - 3) {
                    onQuizTabClicked();
                    return;
                }
            }

            // Reselecting home refreshes the current news page unless the host reports a load or
            // refresh already running; reselecting video triggers the video refresh.
            if (position == 0 && mainFragment != null) {
                if (host.isLoadingNews() || host.isRefreshingNews())
                    return;

                mainFragment.refreshCurrentFragment();
            } else if (position == 1 && videoFragment != null)
                videoFragment.triggerRefresh();
        }
    };

    /**
     * Reads only the view and intent extras here; no tabs or fragments exist until initViews is
     * called.
     */
    public MainNavigator(View rootView, MainNavigatorHost host, Intent intent) {
        this.rootView = rootView;
        context = this.rootView.getContext();
        navigationBar = (NavigationBar) this.rootView.findViewById(R.id.bottom_nav_layout);

        this.host = host;
        initialTab = intent.getIntExtra("tab", 0);
        promotionParam = intent.getStringExtra("promotion_param");
    }

    /**
     * Posted by scheduleBadgeShow to bring the home badge back once its hidden period has passed.
     */
    private Runnable badgeTimeoutTask = new Runnable() {
        @Override
        public void run() {
            showHomeBadge();
        }
    };

    /**
     * Identifies a tab by its active icon resource rather than its position, so it keeps working
     * when the quiz placeholder shifts the later tabs. Video, me and promotion fragments are
     * created on first request; home returns the MainFragment made in initViews. The quiz
     * placeholder's icon matches no branch, so it yields null, which onTabSelected treats as a
     * quiz tap.
     */
    private Fragment fragmentForTab(BottomNavigationItem tab) {
        if (tab.getIconResource() == R.drawable.tab_refresh) {
            // 首页tab
            return mainFragment;
        } else if (tab.getIconResource() == R.drawable.tab_videos) {
            // 视频tab
            if (videoFragment == null) {
                videoFragment = new VideoBottomTabFragment();
            }
            return videoFragment;
        } else if (tab.getIconResource() == R.drawable.tab_me) {
            // 我的tab
            if (meFragment == null) {
                meFragment = new MeFragment().setUnreadCount(unreadCount);
            }
            // Runs on every visit, not only on creation, so promotion extras that arrive later
            // still reach an existing MeFragment.
            meFragment.applyPromotionParams(pendingArgs, promotionParam);
            return meFragment;
        } else if (tab.getIconResource() == R.drawable.tab_promotion_select) {
            // 兑换与签到tab
            if (promotionFragment == null) {
                promotionFragment = PromotionFragment.newInstance(pendingArgs, host.getSocialPresenter());
                promotionFragment.setPushParam(promotionParam);
            }
            return promotionFragment;
        }
        // Null means "no fragment for this tab"; onTabSelected opens the quiz in that case.
        return null;
    }

    /**
     * Shows the target in the container by hiding the current fragment and then adding it on first
     * use or just showing it, so fragments keep their state between tab switches.
     */
    private void showFragment(Fragment target) {
        if (target == null || target == currentFragment) {
            android.util.Log.e("", "### target = " + target + ", current fragment : " + currentFragment);
            return;
        }

        FragmentTransaction tx = host.getFragmentManager().beginTransaction();
        if (currentFragment != null)
            tx.hide(currentFragment);
        // A fragment already added is only shown again; adding it twice to the same container
        // would fail.
        if (!target.isAdded())
            tx.add(R.id.main_fragment_container, target);  //add
        else
            tx.show(target);                                                        //show
        tx.commit();
        currentFragment = target;

        // The promotion tab keeps the bars as they are, since toggleBars slides them for that tab;
        // every other tab forces them back into view.
        if (currentFragment instanceof PromotionFragment)
            return;
        setBarsVisible(true);

    }

    /**
     * Slides the bar and quiz image together over 300 ms from startY to endY. When the set ends it
     * fixes both at endY, sets their visibility, and moves the shadow straight to endY without
     * animating it. Example: hiding with a fixed height of 150 px runs from 0 to 150 and then sets
     * the views to GONE.
     */
    private void animateBarsTranslation(final boolean shown, final int startY, final int endY) {
        // 底部Navi的动画
        ObjectAnimator barAnimator = ObjectAnimator.ofFloat(navigationBar, "translationY", startY, endY);
        barAnimator.setDuration(300);
        // Quiz Tab的动画
        ObjectAnimator quizAnimator = ObjectAnimator.ofFloat(quizTabImage, "translationY", startY, endY);
        quizAnimator.setDuration(300);

        AnimatorSet set = new AnimatorSet();
        // Clearing isAnimating here re-enables toggleBars, which ignores calls while a slide is
        // running.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                // navi设置最终的位置
                navigationBar.setTranslationY(endY);
                navigationBar.setVisibility(shown ? View.VISIBLE : View.GONE);
                // quiz tab 设置最终位置
                quizTabImage.setTranslationY(endY);
                if (shown)
                    showQuizTab();
                else
                    quizTabImage.setVisibility(View.GONE);
                shadowView.setTranslationY(endY);
                shadowView.setVisibility(shown ? View.VISIBLE : View.GONE);
            }
        });
        set.playTogether(barAnimator, quizAnimator);
        set.start();
    }

    /**
     * Loads the promotion tab content in order of precedence: a "url" in the extras, then the
     * pending push parameter, otherwise a delayed home event. It then shows the fragment and
     * clears both pending values so they are used once. promotionFragment must be non-null, which
     * holds because onTabSelected calls this only after fragmentForTab has created it.
     */
    private void openPromotion(Bundle extras) {
        if (extras != null && !TextUtils.isEmpty(extras.getString("url", "")))
            promotionFragment.loadUrlIfAllowed(extras.getString("url", ""), false);
        else if (!TextUtils.isEmpty(promotionParam))
            promotionFragment.reloadWithPush(promotionParam);
        else
            postDelayedHomeEvent();
        showFragment(promotionFragment);
        // Clearing here keeps a later return to the tab from replaying the same URL or push
        // parameter.
        pendingArgs = null;
        promotionParam = "";
        PromotionAnalytics.logEvent("to_prom_tab");      //回到钱包tab时从这里打点
    }

    /**
     * Rebuilds the bar from empty: home and video items, a blank quiz placeholder when the quiz is
     * enabled, then the "me" item. It then selects initialTab, initialises the bar and recomputes
     * tabCount and lastTabIndex before placing the quiz image. Called at start and again by
     * refresh.
     */
    private void setupTabs(int initialTab) {
        navigationBar.clearAll();
        quizItem = null;
        BottomNavigationItem refreshItem = new BottomNavigationItem(
                R.drawable.tab_refresh, R.string.refresh).setInactiveIconResource(R.drawable.tab_home)
                .setInactiveTitleResource(R.string.home)
                .setActiveColorResource(R.color.belvalin_red);

        if (HomeBadgeConfig.getInstance().isBadgeEnabled()) {
            homeBadge = new BadgeItem();
            refreshItem.setBadgeItem(homeBadge);
            // A positive remaining time means the badge's hidden period has not yet run out, so it
            // starts hidden; scheduleBadgeShow brings it back later.
            if (HomeBadgeConfig.getInstance().getRemainingMillis() > 0) {
                homeBadge.hide();
            }
        }
        navigationBar.addItem(refreshItem);

        BottomNavigationItem videoItem = new BottomNavigationItem(
                R.drawable.tab_videos, R.string.video)
                .setInactiveIconResource(R.drawable.tab_videos_inactive)
                .setInactiveTitleResource(R.string.video)
                .setActiveColorResource(R.color.belvalin_red);

        if (VideoBadgeConfig.getInstance().shouldShowBadge()) {
            videoBadge = new BadgeItem();
            videoItem.setBadgeItem(videoBadge);
        }
        navigationBar.addItem(videoItem);

        // quiz tab
        isQuizEnabled = QuizConfig.getInstance().isEnabled();
        // The placeholder only reserves a slot in the bar; the visible quiz button is the separate
        // quizTabImage drawn over it.
        if (isQuizEnabled) {
            // 为了占一个位置
            BottomNavigationItem quizPlaceholder = new BottomNavigationItem(R.drawable.quiz_transprent_bg, "")
                    .setInactiveIconResource(R.drawable.quiz_transprent_bg);
            navigationBar.addItem(quizPlaceholder);

            quizTabImage.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(QuizConfig.getInstance().getIconUrl()))
                ImageLoader2.getInstance().display(QuizConfig.getInstance().getIconUrl(), quizTabImage);
        }

        BottomNavigationItem meItem = new BottomNavigationItem(
                R.drawable.tab_me, R.string.me)
                .setInactiveIconResource(R.drawable.tab_me_inactive)
                .setActiveColorResource(R.color.belvalin_red);
        navigationBar.addItem(meItem);

        host.getTreasureController().dismiss();
        navigationBar
                .setFirstSelectedPosition(initialTab)
                .initialise();
        // Counted after initialise so the quiz placeholder is included; for example home, video,
        // quiz and me give 4 tabs and lastTabIndex 3.
        tabCount = navigationBar.getNavigationItems().size();
        lastTabIndex = tabCount - 1;

        updateQuizMargin();
    }

    /**
     * True when the bar is already in the requested state: GONE when asked to hide, or VISIBLE
     * when asked to show. && binds tighter than ||, so each side pairs one request with one
     * visibility.
     */
    private boolean isBarVisible(boolean shown) {
        return !shown && navigationBar.getVisibility() == View.GONE || shown && navigationBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Resolves the tapped item to its fragment, shows it and sets the status bar colour that tab
     * uses. It then tells the host and posts ValueBox 0 for home or 1 for any other tab on the
     * EventBus. Every switch ends by pausing all video players.
     */
    private void onTabSelected(int position) {
        Fragment target = fragmentForTab(navigationBar.getNavigationItems().get(position));
        // Null comes only from a tab fragmentForTab does not map, such as the quiz placeholder.
        if (target == null) {
            onQuizTabClicked();
        } else if (target == mainFragment) {
            showFragment(mainFragment);
            host.applyStatusBarColor();
        } else if (target == videoFragment) {
            showFragment(videoFragment);
            // Refreshes on the first visit, or when the list came back empty, so the video tab
            // never opens blank.
            if (!videoTabShown || videoFragment.isAdapterEmpty()) {
                videoFragment.refreshCategory("video");
                videoTabShown = true;
            }

            //修改ui颜色
            host.setStatusBarColor(getColor(R.color.color_9e9797));
            AppSettings.getInstance().incrementOfflineShowTime();
            hideVideoBadge();
        } else if (meFragment == target) {
            //修改ui颜色
            host.setStatusBarColor(getColor(R.color.color_9e9797));
            showFragment(meFragment);
        } else if (target == promotionFragment) {
            host.getTreasureController().dismiss();
            openPromotion(pendingArgs);
            //修改ui颜色
            host.setStatusBarColor(getColor(R.color.prom_toolbar_color));
        }

        host.onTabSwitched();

        if (position == 0) {
            EventBus.getDefault().post(ValueBox.of(0));
        } else {
            EventBus.getDefault().post(ValueBox.of(1));
        }

        if (position == 1) {
            //点击视频tab
            AnalyticsEvents.logNamedEvent("tab_video_click");
        }
        // Runs for every selection, including a quiz tap, so playback from the previous tab stops.
        VideoPlayerBase.pauseAll();
    }

    private int getColor(int colorRes) {
        return context.getResources().getColor(colorRes);
    }

    /**
     * Positions the quiz image over the third slot when the quiz is enabled; otherwise centres it
     * horizontally with no left margin.
     */
    private void updateQuizMargin() {
        // 设置Margin
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) quizTabImage.getLayoutParams();

        if (isQuizEnabled && quizItem == null) {
            // Each tab gets an equal share of the screen width, so the image's left edge is two
            // tab widths plus half the spare space in the third.
            float tabWidth = DeviceInfo.getScreenWidth(context) * 1f / tabCount;

            // Example: a 1080 px screen with 4 tabs gives 270 px tabs; a 72 dp image at 3x density
            // is 216 px, so the offset is (270 - 216) / 2 = 27 and leftMargin is 540 + 27 = 567.
            float centralItemTranslationX = (tabWidth - DeviceInfo.dpToPx(context, 72)) / 2;
            lp.leftMargin = (int) (tabWidth * 2 + centralItemTranslationX);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            }
        } else {
            // Falls back to centring, which matches the third slot only when the bar has five
            // equal tabs.
            lp.leftMargin = 0;
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        quizTabImage.setLayoutParams(lp);  //重新布置
    }

    /**
     * Plays the tip animation on the video tab (index 1) only while its badge should still show
     * and the treasure guide flag is set.
     */
    private void showVideoTabTips() {
        if (navigationBar != null && VideoBadgeConfig.getInstance().shouldShowBadge()) {
            final int tabCount = navigationBar.getNavigationItems().size();
            VideoTabTipsAnimator animator = new VideoTabTipsAnimator(tabCount);
            final NavigationTab vTab = navigationBar.getItemTab(1);
            if (vTab != null && PromotionConfig.isShowTreasureGuide()) {
                vTab.setItemAnimator(animator);
                vTab.startItemAnimation();
            }
        }
    }

    /**
     * Plays a short 1.05x pulse on the quiz image, opens QuizActivity and logs the click. It then
     * reselects lastSelectedTab so the placeholder never stays selected. Ignored when the quiz is
     * disabled.
     */
    private void onQuizTabClicked() {
        if (!isQuizEnabled)
            return;
        // 点击效果
        quizTabImage.animate()
                .scaleX(1.05f)
                .scaleY(1.05f)
                .setDuration(50)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        quizTabImage.setScaleX(1f);
                        quizTabImage.setScaleY(1f);
                    }
                })
                .start();
        QuizActivity.start(context);
        AnalyticsEvents.logNamedEvent("click_quiz_tab");
        // reset tab
        navigationBar.selectTab(lastSelectedTab);

    }

    /**
     * Posts a BundleCommand 300 ms later, skipped if QuizActivity has come to the top in the
     * meantime.
     */
    private void postDelayedHomeEvent() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity topActivity = ActivityStack.getTopActivity();
                if (topActivity instanceof QuizActivity)
                    return;

                EventBus.getDefault().post(BundleCommand.ofType7());
            }
        }, 300);
    }

    /**
     * Both guards are needed: the image is null before initViews and must stay hidden when the
     * quiz is off.
     */
    private void showQuizTab() {
        // 显示quiz tab
        if (isQuizEnabled && quizTabImage != null) {
            quizTabImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the video badge once and records the click, so VideoBadgeConfig can stop asking for
     * the badge on later setups.
     */
    private void hideVideoBadge() {
        if (videoBadge != null && !videoBadge.isHidden()) {
            videoBadge.hide();
            VideoBadgeConfig.getInstance().markClicked();
        }
    }

    /**
     * Waits 666 ms before selecting home, which gives the activity time to settle after a new
     * intent.
     */
    private void selectHomeTabDelayed() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigationBar.selectTab(0);
            }
        }, 666);
    }

    /**
     * Must run before any other method: it finds quizTabImage and shadowView, which setupTabs and
     * the bar methods use, then builds the tabs and attaches MainFragment. If the layout has no
     * navigation bar it returns after the view lookups, leaving the tabs unbuilt.
     */
    void initViews() {
        quizTabImage = (ImageView) rootView.findViewById(R.id.quiz_tab_imageview);
        shadowView =rootView.findViewById(R.id.shadow_view);
        if (navigationBar == null)
            return;
        navigationBar.setMode(1);
        navigationBar.setBackgroundStyle(1);
        navigationBar.setBarBackgroundColor(R.color.color_ffffff);
        navigationBar.setInActiveColor(R.color.nav_inactive_color);

        // Builds the items before the listener is registered.
        setupTabs(initialTab);
        navigationBar.setTabSelectedListener(tabSelectedListener);
        // A non-zero starting tab is selected 800 ms later through the normal listener, so its
        // fragment is created and shown like a user tap.
        if (initialTab != 0) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigationBar.selectTab(initialTab);
                }
            }, 800);
        }
        showVideoTabTips();
        // Replace, rather than add, clears whatever the container held; currentFragment is set so
        // the first switch hides MainFragment.
        mainFragment = new MainFragment();

        host.getFragmentManager().beginTransaction().replace(R.id.main_fragment_container, mainFragment).commit();
        currentFragment = mainFragment;
    }

    public void selectTab(int postion) {
        navigationBar.selectTab(postion);
    }

    /**
     * Reacts to a new intent: the last tab is selected at once, any other tab value returns to
     * home after a delay and passes the intent to MainFragment. Push extras are handled in both
     * cases.
     */
    void handleIntent(Intent intent) {
        final int tab = intent.getIntExtra("tab", 0);
        // 消除旧的promotionParam
        promotionParam = "";
        promotionParam = intent.getStringExtra("promotion_param");
        // Comparing with lastTabIndex means the selected tab depends on the bar's current count;
        // with the quiz off the last tab is "me" at index 2.
        if (tab == lastTabIndex) {
            selectTab(lastTabIndex);
        } else if (mainFragment != null) {
            selectHomeTabDelayed();
            mainFragment.handleIntent(intent);
        }

        // Runs whichever tab was chosen, so a push tap is acknowledged and dismissed even when it
        // opens home.
        handlePushIntent(intent);
    }

    void setPendingArgs(Bundle args) {
        this.pendingArgs = args;
    }

    void setUser(User user) {
        if (meFragment != null) {
            meFragment.onUserChanged(user);
        }
    }

    /**
     * Shows all three views at rest, except that a hide request while the promotion tab is
     * selected sets them GONE. Any running animation is cleared first so it cannot move them
     * again.
     */
    public void setBarsVisible(boolean visible) {
        navigationBar.clearAnimation();
        quizTabImage.clearAnimation();
        shadowView.clearAnimation();
        if ((!visible && isPromotionTabSelected())) {
            navigationBar.setVisibility(View.GONE);
            quizTabImage.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
        } else {
            navigationBar.setVisibility(View.VISIBLE);
            navigationBar.setTranslationY(0);
            showQuizTab();
            quizTabImage.setTranslationY(0);
            shadowView.setVisibility(View.VISIBLE);
            shadowView.setTranslationY(0);
        }
    }

    void refresh() {
        navigationBar.updateResource();
        setupTabs(lastSelectedTab);
        showVideoTabTips();
    }

    /**
     * A negative count leaves the stored value unchanged; the value goes to MeFragment only when
     * it is positive or the offline "new" tag is on.
     */
    void setUnreadCount(int count) {
        if (count >= 0)
            unreadCount = count;
        if (unreadCount > 0 || TipsConfig.getInstance().isOfflineNewTag()) {
            if (meFragment != null)
                meFragment.setUnreadCount(unreadCount);
        }
    }

    /**
     * Acts only on a push intent that has a non-empty "push_id" and a "tab" extra: it reports the
     * push, dismisses its notification by "notify_id" (0 if absent) and drops the message from the
     * pending queue.
     */
    void handlePushIntent(Intent intent) {
        if (null != intent && !TextUtils.isEmpty(intent.getStringExtra("push_id")) && intent.hasExtra("tab")) {
            String pushID = intent.getStringExtra("push_id");
            PushStats.reportRegistration(context, pushID, "promotion");
            int notifyID = intent.getIntExtra("notify_id", 0);
            NotificationDialogs.dismiss(notifyID);
            PendingPushManager.getInstance().clearMessage(pushID);
        }
    }

    /**
     * Slides the bars in or out, but only on the promotion tab; on other tabs it makes them
     * visible at rest. Returns early while a slide runs or when the bar is already in the
     * requested state.
     */
    public void toggleBars(boolean show) {
        if (isAnimating || isBarVisible(show))
            return;
        // 清除动画
        navigationBar.clearAnimation();
        quizTabImage.clearAnimation();
        shadowView.clearAnimation();

        // The bar height sets the slide distance: showing runs from fixedHeight to 0, hiding runs
        // from 0 to fixedHeight.
        Resources res = context.getResources();
        int fixedHeight = res.getDimensionPixelSize(R.dimen.fixed_height);
        int startY = show ? fixedHeight : 0;
        int endY = show ? 0 : fixedHeight;
        navigationBar.setVisibility(View.VISIBLE);
        // 显示quiz tab
        showQuizTab();
        shadowView.setVisibility(View.VISIBLE);
        // Outside the promotion tab the bars never slide, so they are pinned in place.
        if (!isPromotionTabSelected()) {
            navigationBar.setTranslationY(0);
            quizTabImage.setTranslationY(0);
            shadowView.setTranslationY(0);
            return;
        }
        // A 3 px threshold separates "moved off" from "at rest": for example, with the bar at 150
        // px a show animates, while with the bar at 0 a show just pins it at 0.
        float now = navigationBar.getTranslationY();
        if (show && now > 3 || !show && now < 3)    //已经滑动隐藏菜单条 再次滑动要隐藏都不执行
        {
            isAnimating = true;
            animateBarsTranslation(show, startY, endY);
        } else {
            isAnimating = false;
            navigationBar.setTranslationY(0);
            quizTabImage.setTranslationY(0);
            shadowView.setTranslationY(0);
        }
    }

    NavigationBar getNavigationBar() {
        return navigationBar;
    }

    int getTabCount() {
        return tabCount;
    }

    /**
     * True only on the last tab and only once the promotion fragment exists, so the "me" tab in
     * that slot does not count.
     */
    boolean isPromotionTabSelected() {
        return navigationBar.getCurrentSelectedPosition() == lastTabIndex && promotionFragment != null;
    }

    boolean isHomeTabSelected() {
        return navigationBar.getCurrentSelectedPosition() == 0 && mainFragment != null;
    }

    PromotionFragment getPromotionFragment() {
        return promotionFragment;
    }

    MainFragment getMainFragment() {
        return mainFragment;
    }

    /**
     * Hides the home badge now and schedules it to reappear after the remaining time from
     * HomeBadgeConfig; does nothing when no home badge was created.
     */
    public void hideHomeBadgeWithTimer() {
        if (homeBadge != null) {
            homeBadge.hide();
            scheduleBadgeShow();
        }
    }

    void scheduleBadgeShow() {
        // The removal below leaves at most one pending show. A remaining time of 0 shows it on the
        // next loop pass; a negative one leaves the badge alone.
        long remainingTime = HomeBadgeConfig.getInstance().getRemainingMillis();

        if (remainingTime >= 0) {
            badgeTimerHandler.removeCallbacksAndMessages(null);
            badgeTimerHandler.postDelayed(badgeTimeoutTask, remainingTime);
        }
    }

    /**
     * Skipped once the host is finishing, since the badge timer can still fire during teardown.
     */
    public void showHomeBadge() {
        if (host.isFinishing()) return;    //处于销毁状态了

        if (homeBadge != null && homeBadge.isHidden()) {
            homeBadge.show();
        }
    }

    /**
     * Removes every pending runnable on both handlers, so no delayed tab selection, home event or
     * badge show runs after teardown.
     */
    public void release() {
        if (quizTabImage != null) {
            quizTabImage.clearAnimation();
        }
        navigationBar.removeAllViews();
        badgeTimerHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Callbacks the navigator needs from the screen that owns it; getTreasureController is used to
     * dismiss the treasure box on tab rebuilds and promotion visits.
     */
    interface MainNavigatorHost {
        FragmentManager getFragmentManager();

        SocialPresenter getSocialPresenter();

        boolean isFinishing();

        void applyStatusBarColor();

        void onTabSwitched();

        boolean isLoadingNews();

        boolean isRefreshingNews();

        TreasureBoxController getTreasureController();

        void setStatusBarColor(int color);
    }

}
