/*
 * Runs the app's main news screen: a pager of channel pages, shown with a tab strip or, when the
 * style config's new-category flag is on, a right-edge category drawer. The channel list reaches
 * it from ChannelManager, from the database or network through MainPresenter, from broadcasts and
 * from EventBus events, and setupChannelPages rebuilds the pager, tabs and drawer from each new
 * list. Deep-link intents go to DeepLinkPresenter and MainPresenter once channels exist; until
 * then they are flagged and replayed after setChannels. Receivers, EventBus and presenters are set
 * up in initViews/initData and released in onDestroyView, and an app-update dialog can be shown
 * after a short delay.
 */
package com.belvalin.mvp.ui.main.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.flurry.android.FlurryAgent;
import com.bratadex.marsdaemon.RestartCounter;
import com.belvalin.adapters.list.news.NewsViewHolderPool;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.ActivityResult;
import com.belvalin.analytics.model.ChannelList;
import com.belvalin.analytics.model.IntValue;
import com.belvalin.analytics.model.ItemState;
import com.belvalin.analytics.model.RangePair;
import com.belvalin.analytics.model.StringHolder;
import com.belvalin.analytics.model.TypedString;
import com.belvalin.analytics.tracking.PendingEventCounter;
import com.belvalin.app.ImageDisplayer;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.beans.ChannelItem;
import com.belvalin.config.AppSettings;
import com.belvalin.config.AppStyleConfig;
import com.belvalin.config.AutoLocationStore;
import com.belvalin.db.dao.ChannelDao;
import com.belvalin.dialog.QuickReadDialog;
import com.belvalin.event.EventName;
import com.belvalin.mvp.ui.BaseFragment;
import com.belvalin.mvp.ui.category.EditCateActivity;
import com.belvalin.mvp.ui.feedback.FeedbackActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.adapter.ChannelPagerAdapter;
import com.belvalin.mvp.ui.main.view.MainView;
import com.belvalin.mvp.ui.main.helper.CategoryDrawer;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.ForUNewsFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.LocalNewsFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.SubscribeFragment;
import com.belvalin.mvp.ui.main.newslist.presenter.VideoPresenter;
import com.belvalin.mvp.ui.main.newslist.utils.VideoHolderRegistry;
import com.belvalin.mvp.ui.main.presenter.DeepLinkPresenter;
import com.belvalin.mvp.ui.main.presenter.MainDialogPresenter;
import com.belvalin.mvp.ui.main.presenter.MainPresenter;
import com.belvalin.mvp.ui.newsdetail.utils.NewsWebViewPool;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.quickread.QuickReadNotifier;
import com.belvalin.res.R;
import com.belvalin.analytics.LogManager;
import com.belvalin.analytics.UseTimeTracker;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.FlurryInitializer;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.UpdateApkManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.simple.mvp.BaseView;
import com.simple.imagebrowser.widgets.HackyViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the view for the presenters attached in attachPresenters and initData; overridden
 * callbacks such as setChannels and onAppInfoLoaded are how they hand results back to this
 * fragment.
 */
public class MainFragment extends BaseFragment implements MainView, BaseView {

    private RelativeLayout topLayout;

    private MainPresenter mainPresenter = new MainPresenter();

    private QuickReadDialog updateDialog;
    private AppInfo appInfo;

    private HackyViewPager viewPager = null;

    /**
     * Working copy of the channels shown in the pager; setupChannelPages replaces its contents in
     * place, hasChannelsChanged compares against it and findCurrentChannelIndex searches it, and
     * the same instance is passed to the adapter and to ChannelManager.
     */
    private final ArrayList<ChannelItem> channels = new ArrayList<ChannelItem>();
    /**
     * Every delayed task in this fragment is posted here, so the single
     * removeCallbacksAndMessages(null) in cleanupOnDestroy cancels all of them together.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private ChannelPagerAdapter pagerAdapter = null;
    private PagerSlidingTabStrip tabStrip;
    private MainDialogPresenter dialogPresenter = new MainDialogPresenter();
    private DeepLinkPresenter deepLinkPresenter = new DeepLinkPresenter();
    /**
     * Set to true as soon as showUpdateDialog schedules the dialog, and cleared on dialog dismiss
     * and in cleanupOnDestroy; being static, it outlives any one fragment instance.
     */
    public static boolean dialogShowing;
    private MiniVideoController videoController;
    private TextView langButton;
    private CategoryDrawer categoryDrawer = new CategoryDrawer();
    private DrawerLayout drawerLayout;
    private ImageView drawerToggleView;
    /**
     * Raised by scrollToForU and cleared by its delayed task only when the first page's fragment
     * was found.
     */
    public boolean pendingScrollToTop;

    /**
     * Only called from initDrawer when the new-category style is on, because the toggle drives the
     * drawer that replaces the tab bar.
     */
    private void initDrawerToggle() {
        drawerToggleView = findView(R.id.iv_drawer_toggle);
        drawerToggleView.setVisibility(View.VISIBLE);
        drawerToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the category drawer slides in from the right edge
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });

        // An optional menu icon from the style config replaces the default toggle image; it is
        // requested as a 40 dp square converted to pixels, and a null bitmap leaves the default
        // image in place.
        AppStyleConfig config = AppStyleConfig.getInstance();
        String icon = config.getMenuIcon();
        if (!TextUtils.isEmpty(icon)) {
            int sizePx = DeviceInfo.dpToPx(getActivity(), 40.0F);
            ImageDisplayer.getInstance().loadImage(icon, new ImageSize(sizePx, sizePx), null,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (loadedImage != null) {
                                drawerToggleView.setImageBitmap(loadedImage);
                            }
                        }
                    });
        }
    }

    /**
     * On the guide-hidden broadcast, shows the update dialog only if update info has already been
     * stored by onAppInfoLoaded, so a pending update can still surface once this broadcast
     * arrives.
     */
    BroadcastReceiver hideGuideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (appInfo != null) {
                showUpdateDialog();
            }
        }
    };

    /**
     * When a category item is removed elsewhere, the category list is fetched again from the
     * network rather than edited locally.
     */
    BroadcastReceiver removeCateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mainPresenter.fetchCategoriesFromNet();
        }
    };

    /**
     * Registered only between onResume and onPause, so channel updates broadcast while the
     * fragment is paused are not received here; onResume reloads from the database if the lists
     * are empty.
     */
    BroadcastReceiver channelUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The class loader must be set before reading the parcelable list, otherwise
            // ChannelItem objects in the extras cannot be unmarshalled; a missing extra yields
            // null and is ignored.
            intent.setExtrasClassLoader(ChannelItem.class.getClassLoader());
            ArrayList<ChannelItem> list = intent.getParcelableArrayListExtra("channels");
            if (list != null) {
                setChannels(list);
            }
        }
    };
    /**
     * Set when a deep-link intent arrives before the adapter has any channels; handlePendingIntent
     * replays the activity's intent and clears it after the next setChannels.
     */
    private boolean pendingDeepLink = false;

    /**
     * Called when the selected tab is tapped again. The local channel is skipped while no city key
     * is stored; a NewsListFragment reloads the given category, a SubscribeFragment refreshes only
     * if idle, and any other page type is left alone.
     */
    private void refreshNewsList(String selectedChannelId) {
        if ("local".equals(selectedChannelId) &&
                "".equals(AutoLocationStore.getInstance().getCityKey())) {
            return;
        }
        if (pagerAdapter != null) {
            if (pagerAdapter.getCurrentFragment() instanceof NewsListFragment) {
                ((NewsListFragment) pagerAdapter.getCurrentFragment()).refreshCategory(selectedChannelId);
            } else if (pagerAdapter.getCurrentFragment() instanceof SubscribeFragment) {
                ((SubscribeFragment) pagerAdapter.getCurrentFragment()).refreshIfIdle();
            }
        }
    }

    /**
     * Both presenters receive the same intent, channel list and pager, deep-link handling first
     * and category handling second; with no channels yet the intent is deferred via
     * pendingDeepLink instead of being resolved against an empty list.
     */
    private void handleDeepLinkIntent(Intent intent) {
        List<ChannelItem> list = null;
        if (pagerAdapter != null) {
            list = pagerAdapter.getChannels();
        }
        if (ListUtils.isNotEmpty(list)) {
            deepLinkPresenter.handleDeepLink(intent, list, viewPager);
            mainPresenter.handleCateIntent(intent, list, viewPager);
        } else {
            pendingDeepLink = true;
        }
    }

    /**
     * Reacts to a city change: rebuilds the pages from ChannelManager's subscribed channels,
     * renames the local tab to the city, and writes the updated channel lists back to
     * ChannelManager.
     */
    BroadcastReceiver cityReceiver = new BroadcastReceiver() {

        // Applies the local location to ChannelManager's candidate channels and stores them back;
        // a null or empty candidate list is left untouched.
        private void persistCandidateChannels() {
            List<ChannelItem> candidateChannels = ChannelManager.getInstance().getCandidateChannels();
            if (ListUtils.isEmpty(candidateChannels)) {
                return;
            }
            ChannelDao.applyLocalLocation(candidateChannels);
            ChannelManager.getInstance().setCandidateChannels(candidateChannels);
        }

        // The local tab is found after the pages were rebuilt, so the index refers to the new
        // list. Only a city chosen by hand (not auto-located) also switches to that tab;
        // subscribed channels and candidates are saved even when no local tab is found.
        private void applyCityChange(String cityName, boolean isAutoLocated) {
            int currentIndex = findCurrentChannelIndex();
            if (currentIndex != -1) {
                tabStrip.setTabText(currentIndex, cityName);
                if (!isAutoLocated) {
                    viewPager.setCurrentItem(currentIndex);
                    // Posted 100 ms later so the local page gets its hide-loading event after the
                    // page switch requested just above has been handled in an earlier main-loop
                    // pass.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLocalNewsFragment();
                        }
                    }, 100L);
                }
            }
            ChannelManager.getInstance().setSubscribedChannels(channels);
            persistCandidateChannels();
        }

        // Returns at once for an empty adapter; only a LocalNewsFragment currently shown receives
        // the event.
        private void refreshLocalNewsFragment() {
            if (pagerAdapter != null) {
                if (pagerAdapter.getCount() <= 0) {
                    return;
                }
                Fragment fragment = pagerAdapter.getCurrentFragment();
                if (fragment != null && fragment instanceof LocalNewsFragment) {
                    ((LocalNewsFragment) fragment).postHideLoadingEvent();
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception, including the one from a broadcast with no extras, is caught and
            // printed, so a malformed broadcast cannot crash the receiver.
            try {
                Bundle extras = intent.getExtras();
                String cityName = extras.getString("city_name");
                List<ChannelItem> items = ChannelManager.getInstance().getSubscribedChannels();
                setupChannelPages(items);
                boolean isAutoLocated = extras.getBoolean("auto_located");
                applyCityChange(cityName, isAutoLocated);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    /**
     * An offline-news tip only switches to the first page and skips deep-link handling; a
     * notification tap also refreshes quick read and then continues to the deep-link path.
     */
    public void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("offline_news_tip", false)) {
            viewPager.setCurrentItem(0);
            return;
        }
        boolean fromNotify = intent.getBooleanExtra("from_notify", false);
        if (fromNotify) {
            QuickReadNotifier.getInstance().refresh("click_refresh");
        }

        handleDeepLinkIntent(intent);
    }

    @Override
    public void onAppInfoLoaded(AppInfo appInfo) {
        this.appInfo = appInfo;
        if (AppSettings.getInstance().isLaunched()
                && !isActivityFinishing()) {
            showUpdateDialog();
        }
    }

    @Override
    public void setChannels(List<ChannelItem> list) {
        updateChannels(list);
        handlePendingIntent(getActivity().getIntent());
    }

    /**
     * Null or empty input counts as unchanged, so an empty result never wipes the pages. Otherwise
     * lists differ by size or by name at any position: old [Home, Sports] against new [Home, Tech]
     * differs at index 1, while equal names in the same order count as unchanged even if other
     * fields differ.
     */
    private boolean hasChannelsChanged(List<ChannelItem> list) {
        if (list == null || list.size() == 0) {
            return false;
        }
        if (channels.size() != list.size()) {
            return true;
        }
        for (int i = 0; i < list.size(); i++) {
            if (!channels.get(i).name.equals(list.get(i).name)) {
                return true;
            }
        }
        return false;
    }

    private void handlePendingIntent(Intent intent) {
        if (pendingDeepLink) {
            handleDeepLinkIntent(intent);
            pendingDeepLink = false;
        }
    }

    /**
     * Rebuilds only when hasChannelsChanged reports a difference and the activity is still alive,
     * so repeated loads of the same list keep the current page.
     */
    private void updateChannels(List<ChannelItem> list) {
        if (hasChannelsChanged(list)) {
            if (!isActivityFinishing()) {
                setupChannelPages(list);
            }
        }
    }

    /**
     * Order matters: location data is applied before copying, the adapter gets the new list before
     * being reattached, the tab strip is rebound to the pager after that, and the pager always
     * returns to the first page. ChannelManager and the drawer then receive the same list.
     */
    private void setupChannelPages(List<ChannelItem> items) {
        ChannelDao.applyLocalLocation(items);
        channels.clear();
        channels.addAll(items);
        pagerAdapter.setChannels(channels);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        ChannelManager.getInstance().setSubscribedChannels(channels);
        setupDrawerList(items);
    }

    /**
     * The drawer list is filled only in the new-category style and for a non-empty list; a drawer
     * click closes the drawer, jumps to that page without animation and records the position and
     * IntValue event just as a tab selection does.
     */
    private void setupDrawerList(List<ChannelItem> items) {
        if (AppStyleConfig.getInstance().isCateNew()
                && ListUtils.isNotEmpty(items)) {
            ListView cateListView = findView(R.id.drawer_cate_list);
            categoryDrawer.show(cateListView, items,
                    new CategoryDrawer.OnCategoryClickListener() {
                        @Override
                        public void onCategoryClick(int position) {
                            drawerLayout.closeDrawer(Gravity.RIGHT);
                            viewPager.setCurrentItem(position, false);
                            ChannelManager.getInstance().setSelectedPosition(position);
                            EventBus.getDefault().post(new IntValue(0));
                        }
                    });
        }
    }

    /**
     * The button view is looked up once and reused on later calls; its label is reset from
     * resources each time so a language change shows the new text.
     */
    private void initLangButton() {
        if (langButton == null) {
            langButton = findView(R.id.change_lang_btn);
        }

        langButton.setText(getString(R.string.lang_title));

        langButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SplashActivity.start(getActivity(), true);
            }
        });
    }

    /**
     * An empty language is ignored. The locale is updated before any getString call so the button
     * label and rebuilt tab titles load in the new language, then the chosen channel is fetched
     * again.
     */
    private void onLanguageChanged(String language) {
        if (TextUtils.isEmpty(language)) {
            return;
        }

        updateLocale();

        langButton.setText(getString(R.string.lang_title));

        setupChannelPages(ChannelManager.getInstance().getSubscribedChannels());

        mainPresenter.fetchChosenChannel();
    }

    @Override
    protected void initViews() {

        topLayout = findView(R.id.main_top_layout);

        attachPresenters();

        FlurryInitializer.getInstance().initFlurry(getActivity().getApplicationContext());

        initViewPagerAndTabs();

        initDrawer();

        loadChannels();

        registerReceivers();

        findView(R.id.btn_edit_cate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditCateActivity.class);
                startActivity(intent);
            }
        });

        // The mini video controller exists only when the activity's root layout is available; the
        // ItemState handler and onPause check it for null.
        if (MainActivity.getInstance().rootLayout != null) {
            videoController = new MiniVideoController(MainActivity.getInstance().rootLayout);
        }

        initLangButton();

        // The news view holder pool is prefilled 800 ms after setup rather than during it.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NewsViewHolderPool.getInstance().prefill(getActivity().getApplicationContext());
            }
        }, 800L);
    }

    /**
     * In the new-category style the tab bar is hidden and swiping is disabled, so pages change
     * only through the drawer; otherwise the drawer is locked closed and never used.
     */
    private void initDrawer() {
        drawerLayout = findView(R.id.drawer_layout);
        if (AppStyleConfig.getInstance().isCateNew()) {
            findView(R.id.tab_bar_layout).setVisibility(View.GONE);
            viewPager.setScrollEnable(false);
            initDrawerToggle();
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Two page listeners are used: the one on the pager hides the soft keyboard, and the one given
     * to the tab strip records the selected position and posts IntValue(0). Tabs use black for
     * unselected text and the app red for selection and indicator.
     */
    private void initViewPagerAndTabs() {
        viewPager = findView(R.id.pager);
        tabStrip = findView(R.id.indicator);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                hideKeyboard();
            }
        });
        tabStrip.setTextProvider(new PagerSlidingTabStrip.TextProvider() {
            @Override
            public int getUnselectedTextColor() {
                return Color.BLACK;
            }

            @Override
            public int getIndicatorColor() {
                return getResources().getColor(R.color.belvalin_red);
            }

            @Override
            public int getSelectedTextColor() {
                return getResources().getColor(R.color.belvalin_red);
            }

            @Override
            public void onTabReselected(int position) {
                String id = ChannelManager.getInstance().getSelectedChannelId();
                if (!TextUtils.isEmpty(id)) {
                    refreshNewsList(id);
                }
            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int position) {
                ChannelManager.getInstance().setSelectedPosition(position);
                EventBus.getDefault().post(new IntValue(0));
            }
        });
        pagerAdapter = new ChannelPagerAdapter(getPagerFragmentManager());
    }

    /**
     * Child fragment managers exist only from API 17, so older devices host the pages in this
     * fragment's own manager.
     */
    private FragmentManager getPagerFragmentManager() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) ? this.getFragmentManager() : this.getChildFragmentManager();
    }

    /**
     * These three receivers stay registered from initViews until onDestroyView.
     */
    private void registerReceivers() {
        getActivity().registerReceiver(hideGuideReceiver, new IntentFilter("com.belvalin.hide.guide"));
        getActivity().registerReceiver(cityReceiver, new IntentFilter("com.belvalin.city"));
        getActivity().registerReceiver(removeCateReceiver, new IntentFilter("com.belvalin.remove.cate.item"));
    }

    /**
     * Subscribed channels already held by ChannelManager are shown directly; otherwise the
     * presenter is asked to load categories from the database.
     */
    private void loadChannels() {
        List<ChannelItem> channelItems = ChannelManager.getInstance().getSubscribedChannels();
        if (ListUtils.isEmpty(channelItems)) {
            mainPresenter.loadCategoriesFromDb();
        } else {
            updateChannels(channelItems);
        }
    }

    /**
     * The dialog presenter also starts the keep-alive service as part of setup.
     */
    private void attachPresenters() {
        dialogPresenter.attach(getActivity(), this);
        dialogPresenter.startKeepAliveService();
        mainPresenter.attach(getActivity(), this);
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        dialogPresenter.increaseAppStartCount();

        FlurryAgent.logEvent("app_use_time", true);
        dialogPresenter.shouldShowShareOrRatingDialog();

        deepLinkPresenter.attach(getActivity(), this);

        handleDeepLinkIntent(getActivity().getIntent());

        mainPresenter.checkHasNewAppVersion();

        LogManager.init();

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainPresenter.showQrLsTips();
            }
        }, 5000L);
    }

    @Override
    public boolean isReady() {
        return isActivityFinishing();
    }

    @Override
    public void showContent() {
        startActivity(new Intent(getActivity(), FeedbackActivity.class));
    }

    /**
     * The current fragment is read right after switching to the first page, and the fade animator
     * starts 50 ms later; if no fragment was found the pending flag stays raised.
     */
    public void scrollToForU() {
        pendingScrollToTop = true;
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        }

        final ForUNewsFragment forUFragment = (ForUNewsFragment) pagerAdapter.getCurrentFragment();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (forUFragment != null) {
                    forUFragment.initFadeAnimator();
                    pendingScrollToTop = false;
                }
            }
        }, 50L);
    }

    @Override
    public ViewGroup getContentContainer() {
        return topLayout;
    }

    /**
     * Does nothing while the activity is finishing or before the pager exists.
     */
    public void goToHome() {
        if (isReady()) return;
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * False when the pager does not exist yet, so callers treat that as being on the home tab.
     */
    public boolean isNotOnHomeTab() {
        return viewPager != null && viewPager.getCurrentItem() != 0;
    }

    @Override
    public void onDestroyView() {
        cleanupOnDestroy();

        NewsWebViewPool.recycleAll();

        super.onDestroyView();
    }

    /**
     * A local page with no city key posts IntValue(0) instead of refreshing; other news list pages
     * trigger their own refresh, and any other fragment type is left alone.
     */
    public void refreshCurrentFragment() {
        Fragment currentFragment = pagerAdapter.getCurrentFragment();
        if (currentFragment instanceof LocalNewsFragment) {
            if (TextUtils.isEmpty(AutoLocationStore.getInstance().getCityKey())) {
                EventBus.getDefault().post(new IntValue(0));
                return;
            }
        }
        if (currentFragment instanceof BaseNewsListFragment) {
            ((BaseNewsListFragment) currentFragment).triggerRefresh();
        }
    }

    /**
     * Loads the image named by the event through the image displayer with no options or listener,
     * so nothing is shown here; null events or empty names are ignored.
     */
    public void onEventMainThread(EventName eventName) {
        if (eventName != null && !TextUtils.isEmpty(eventName.name)) {
            ImageDisplayer.getInstance().loadBitmap(eventName.name, (DisplayImageOptions) null,
                    (ImageLoadingListener) null);
        }
    }

    /**
     * The range start picks the action and the end is a page index: one value rebuilds pages, one
     * only jumps, and one rebuilds and then jumps so the index refers to the new list. A rebuild
     * that finds changes resets to page 0 before the jump; other start values are ignored.
     */
    public void onEventMainThread(RangePair rangePair) {
        switch (rangePair.start) {
            case 1:
                updateChannels(ChannelManager.getInstance().getSubscribedChannels());
                break;
            case 2:
                viewPager.setCurrentItem(rangePair.end);
                break;
            case 3:
                updateChannels(ChannelManager.getInstance().getSubscribedChannels());
                viewPager.setCurrentItem(rangePair.end);
                break;

        }
    }

    /**
     * Only kind 1 is handled, with the text taken as the new language.
     */
    public void onEventMainThread(TypedString e) {
        if (e.kind == 1) {
            onLanguageChanged(e.text);
        }
    }

    /**
     * For flags equal to 4, switches to the city or local tab when one is found.
     */
    public void onEventMainThread(ActivityResult result) {
        if (result.flags == 4) {
            int index = findCurrentChannelIndex();
            if (index != -1) {
                viewPager.setCurrentItem(index);
            }
        }
    }

    /**
     * With no stored city name, matches a channel whose category is local; otherwise matches a
     * channel named after the city, ignoring case. The loop does not stop at a hit, so the last
     * match wins, and -1 means none: for [Home, News, Local] with no city it returns 2.
     */
    private int findCurrentChannelIndex() {
        String name = AutoLocationStore.getInstance().getCityName();
        int current = -1;
        for (int i = 0; i < channels.size(); i++) {
            ChannelItem channelItem = channels.get(i);
            if (TextUtils.isEmpty(name)) {
                if (channelItem.category.equalsIgnoreCase("local")) {
                    current = i;
                }
            } else {
                if (channelItem.name.equalsIgnoreCase(name)) {
                    current = i;
                }
            }
        }
        return current;
    }

    /**
     * One id scrolls to the first feed, one shows the offline guide (posted by
     * scheduleStartupNotice), and one moves to the first page and shows its load-more view, adding
     * the locate-failed view only if the previous page index was 0 or 1.
     */
    public void onEventMainThread(ChannelList channelList) {
        switch (channelList.channelId) {
            case 4:
                scrollToForU();
                break;
            case 5:
                mainPresenter.showOfflineGuide();
                break;
            case 2:
                int index = viewPager.getCurrentItem();
                viewPager.setCurrentItem(0);
                ForUNewsFragment forUFragment = (ForUNewsFragment) pagerAdapter.getCurrentFragment();
                forUFragment.showLoadMore();
                if (index == 0 || index == 1) {
                    forUFragment.showLocateFailed();
                }
                break;
        }
    }

    /**
     * One state shows the mini player for the given item, index and subtitle, one stops and hides
     * it, and one drops the item's video cache; other states are ignored.
     */
    public void onEventMainThread(ItemState state) {
        switch (state.state) {
            case 1:
                if (videoController != null) {
                    videoController.show(state.item, state.index, state.subtitle);
                }
                break;
            case 2:
                if (videoController != null) {
                    videoController.stopAndHide();
                }
                break;
            case 6:
                VideoPresenter.removeVideoCache(state.item);
                break;
        }
    }

    /**
     * Builds a synthetic VIEW intent carrying the text as target_url inside an al_applink_data
     * bundle and hands it to a new presenter attached with no view, resolved against the current
     * channels and pager.
     */
    public void onEventMainThread(StringHolder holder) {
        DeepLinkPresenter deepLinkPresenter = new DeepLinkPresenter();
        deepLinkPresenter.attach(getActivity(), null);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Bundle bundle = new Bundle();
        bundle.putString("target_url", holder.text);
        intent.putExtra("al_applink_data", bundle);
        deepLinkPresenter.handleIntent(intent, channels, viewPager);
    }

    /**
     * With no focused view the token passed is null, and the input method manager decides what, if
     * anything, to hide.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getActivity().getCurrentFocus() == null ? null :
                        getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            VideoHolderRegistry.releaseAll();
        }
    }

    /**
     * The web view pool is prepared 5 s after resume on a freshly installed app and after 100 ms
     * otherwise.
     */
    private void scheduleCacheCheck() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NewsWebViewPool.prepare();
            }
        }, AppSettings.getInstance().isNewAppInstalled() ? 5000L : 100L);
    }

    /**
     * Until the offline-shown-once flag is set, posts ChannelList id 5 after 5 s, which the
     * ChannelList handler turns into the offline guide.
     */
    private void scheduleStartupNotice() {
        if (!AppSettings.getInstance().isOfflineShowOnce()) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(ChannelList.ofId(5));
                }
            }, 5000L);
        }
    }

    /**
     * The dialog is built 500 ms later, while dialogShowing is raised at once even if the task
     * then returns early. The task gives up when the activity is finishing, the presenter is not
     * resumed, test mode is on, or an update dialog is already showing.
     */
    public void showUpdateDialog() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!getActivity().isFinishing()) {
                    if (mainPresenter.isActivityResume()) {
                        if (BelvaLinApp.isTestMode()) {
                            return;
                        }
                        if (updateDialog != null && updateDialog.isShowing()) {
                            return;
                        }
                        updateDialog = new QuickReadDialog(getActivity());

                        // An already downloaded newer package gets a tip combining the description
                        // and the downloaded message; otherwise the title shows the new version
                        // and the tip shows the description.
                        if (UpdateApkManager.getInstance().isPendingNewer(appInfo)) {
                            // A null description is left out, so the tip is just the downloaded
                            // message.
                            String tip = (appInfo.description == null ? "" : appInfo.description + " ")
                                    + getStringSafe(R.string.apk_downloaded_tip);
                            updateDialog.setTipsText(tip);
                        } else {
                            String newVersionNumberTxt = getStringSafe(R.string.new_app_version) + appInfo.version;
                            updateDialog.setTitle(newVersionNumberTxt);
                            updateDialog.setTipsText(appInfo.description);
                        }

                        // On dismiss a cancel is logged with false when the dialog reports no
                        // listeners, then the reference and the shared flag are cleared so a later
                        // call can show a new dialog.
                        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (updateDialog != null && !updateDialog.hasListeners()) {
                                    AnalyticsEvents.updateCancel(appInfo.version, false);
                                }
                                updateDialog = null;
                                dialogShowing = false;
                            }
                        });
                        updateDialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsEvents.updateCancel(appInfo.version, true);
                            }
                        });
                        // Confirm installs a package already downloaded; without one it starts the
                        // update through the presenter and logs a confirm.
                        updateDialog.setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (UpdateApkManager.getInstance().hasPendingApk(appInfo)) {
                                    UpdateApkManager.getInstance().installPendingApk();
                                } else {
                                    mainPresenter.updateApplication(appInfo);
                                    AnalyticsEvents.updateConfirm(appInfo.version, "popup");
                                }
                            }
                        })
                                .show();
                        AnalyticsEvents.updateShow(appInfo.version, "popup");
                    }
                }
            }
        }, 500L);
        dialogShowing = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mainPresenter.onStop();
        getActivity().unregisterReceiver(channelUpdateReceiver);
        if (videoController != null) {
            videoController.stopAndHide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mainPresenter.onResume();
        getActivity().registerReceiver(channelUpdateReceiver, new IntentFilter("news.category.update"));
        if (ChannelManager.getInstance().getSubscribedChannels().size() == 0 || channels.size() == 0) {
            mainPresenter.loadCategoriesFromDb();
        }

        UseTimeTracker.getInstance().start();

        scheduleCacheCheck();
        if (AppSettings.getInstance().isNewAppInstalled()) {
            scheduleStartupNotice();
            UpdateApkManager.getInstance().clearPending();
        }
        mainPresenter.checkPromotionCode();
    }

    /**
     * Flushes pending analytics, releases receivers and presenters, cancels every delayed task so
     * none runs after the view is gone, unregisters from EventBus and resets the static flags and
     * the image memory cache.
     */
    private void cleanupOnDestroy() {
        PendingEventCounter.getInstance().flushAll(getActivity().getApplicationContext());
        unregisterReceivers();
        mainPresenter.detach();
        dialogPresenter.detach();
        uiHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        LogManager.getInstance().shutdown();
        RestartCounter.clearWhenAppQuit(getActivity().getApplicationContext());
        dialogShowing = false;
        MainActivity.isActive = false;
        ImageLoader.getInstance().getMemoryCache().clear();
    }

    /**
     * An exception from any unregister call is printed instead of thrown, and receivers after the
     * one that failed stay registered.
     */
    private void unregisterReceivers() {
        // channelUpdateReceiver is registered in onResume and unregistered in onPause.
        try {
            getActivity().unregisterReceiver(hideGuideReceiver);
            getActivity().unregisterReceiver(cityReceiver);
            getActivity().unregisterReceiver(removeCateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
