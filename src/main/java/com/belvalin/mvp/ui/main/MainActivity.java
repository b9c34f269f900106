package com.belvalin.mvp.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.belvalin.adapters.vh.recycler.news.video.player.Mp4PlayerManager;
import com.belvalin.adapters.vh.recycler.news.video.player.YoutubePlayerManager;
import com.belvalin.analytics.model.BundleBox;
import com.belvalin.analytics.model.IntPair;
import com.belvalin.analytics.model.IntValue;
import com.belvalin.app.state.StatusHolder;
import com.belvalin.config.AppSettings;
import com.belvalin.facebook.User;
import com.belvalin.mvp.ui.BaseLoginActivity;
import com.belvalin.mvp.ui.main.helper.HomeBadgeConfig;
import com.belvalin.mvp.ui.main.newslist.utils.NewsListPlaceholder;
import com.belvalin.mvp.ui.main.presenter.QuitPresenter;
import com.belvalin.mvp.ui.main.view.RefreshView;
import com.belvalin.push.common.queue.PendingPushManager;
import com.belvalin.quickread.QuickReadNotifier;
import com.belvalin.res.R;
import com.belvalin.utils.statusbar.StatusBarUtils;

import de.greenrobot.event.EventBus;

/**
 * The main screen: hosts the bottom navigation (MainNavigator) with its tabs, the treasure box,
 * and quits on a second back press.
 */
public class MainActivity extends BaseLoginActivity
        implements MainNavigator.MainNavigatorHost, RefreshView {

    private static MainActivity instance;

    /** True while the main screen is alive; MainFragment clears it on teardown. */
    public static boolean isActive;
    /** True while the main screen is not in the foreground: no update dialog is shown then. */
    public static boolean isBusy;

    /** Parent of the floating mini video player. */
    public RelativeLayout rootLayout;
    /** Set to have the "for you" list reload when it next shows. */
    public boolean shouldRefresh;

    private MainNavigator navigator;
    private final TreasureBoxController treasureController = new TreasureBoxController();
    private final QuitPresenter quitPresenter = new QuitPresenter();
    private boolean loadingNews;
    private boolean refreshingNews;

    /** The live main screen, or null. */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Marked before the base class checks the status, so a process started straight into
        // this screen is not sent back to it again.
        StatusHolder.getInstance().markActive();
        instance = this;
        isActive = true;
        super.onCreate(savedInstanceState);
        quitPresenter.attach(this, this);
        EventBus.getDefault().register(this);
        // The main screen shows: the quick-read notification refreshes, held pushes are shown.
        QuickReadNotifier.refreshNotification();
        PendingPushManager.getInstance().clearCachedMessages();
    }

    @Override
    protected void initViews() {
        super.initViews();
        rootLayout = findViewByIdAndCast(R.id.main_root_layout);
        navigator = new MainNavigator(rootLayout, this, getIntent());
        navigator.initViews();
        ViewGroup container = findViewByIdAndCast(R.id.main_fragment_container);
        treasureController.showDelayed(container, navigator.getTabCount());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (navigator != null) {
            navigator.handleIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
        isActive = true;
        isBusy = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isBusy = true;
    }

    /** Once the main screen has been left, later starts count as launched before (no interest picker; update prompt). */
    @Override
    protected void onStop() {
        super.onStop();
        AppSettings.getInstance().setLaunched();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        quitPresenter.detach();
        treasureController.release();
        if (navigator != null) {
            navigator.release();
        }
        super.onDestroy();
        if (instance == this) {
            instance = null;
            isActive = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // As on every other screen, a ready player (one in full screen) takes the press first.
            if (YoutubePlayerManager.getInstance().isPlayerReady()) {
                YoutubePlayerManager.getInstance().pausePlayer();
            } else if (Mp4PlayerManager.getInstance().isPlayerReady()) {
                Mp4PlayerManager.getInstance().pausePlayer();
            } else {
                quitPresenter.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** The second back press within the quit interval: leave the app. */
    @Override
    public void onSendSuccess() {
        finish();
    }

    @Override
    public void onLogin(User user) {
        super.onLogin(user);
        if (navigator != null) {
            navigator.setUser(user);
        }
    }

    public void setNavigationTab(int tab) {
        navigator.selectTab(tab);
    }

    public void setBottomNavVisible(boolean visible) {
        navigator.setBarsVisible(visible);
    }

    /** Slides the bottom bars in (true) or out (false), as the promotion pages ask. */
    public void setNavigationEnabled(boolean enabled) {
        navigator.toggleBars(enabled);
    }

    public void setUnreadCount(int count) {
        if (navigator != null) {
            navigator.setUnreadCount(count);
        }
    }

    @Override
    public void applyStatusBarColor() {
        super.applyStatusBarColor();
    }

    /** A tab switch closes the soft keyboard a tab's page may have opened. */
    @Override
    public void onTabSwitched() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public boolean isLoadingNews() {
        return loadingNews;
    }

    @Override
    public boolean isRefreshingNews() {
        return refreshingNews;
    }

    @Override
    public TreasureBoxController getTreasureController() {
        return treasureController;
    }

    @Override
    public void setStatusBarColor(int color) {
        StatusBarUtils.setStatusBarColor(this, color);
    }

    /** 1: a news list started loading; 0: it finished. */
    public void onEventMainThread(IntValue event) {
        loadingNews = event.value == 1;
        if (loadingNews) {
            refreshingNews = true;
        }
    }

    /** A news list finished a refresh or a page: on the home tab, its badge restarts its interval. */
    public void onEventMainThread(NewsListPlaceholder event) {
        refreshingNews = false;
        if (navigator != null && navigator.isHomeTabSelected()) {
            HomeBadgeConfig.getInstance().markRefreshed();
            navigator.hideHomeBadgeWithTimer();
        }
    }

    /** 1: the unread notification count; 2, 3: the feedback or offline marks were cleared. */
    public void onEventMainThread(IntPair event) {
        if (event.first == 1) {
            setUnreadCount(event.second);
        } else if (event.first == 2 || event.first == 3) {
            setUnreadCount(-1);
        }
    }

    /** 1: a web card's page asks for the bottom tab tab_index. */
    public void onEventMainThread(BundleBox event) {
        if (event.code == 1) {
            setNavigationTab(event.extras.getInt("tab_index"));
        }
    }
}
