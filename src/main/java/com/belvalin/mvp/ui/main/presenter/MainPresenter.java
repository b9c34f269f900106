/*
 * Coordinates the main screen's channel list, first-run guides and update checks. attach starts
 * the category refresh, uploading the chosen categories first when needed, then creates the guide
 * popup and attaches the UpdatePresenter. Remote and cached channel loads both report through
 * categoryCallback into the view's setChannels. The static activityResumed flag is shared by every
 * instance; onResume sets it, onStop clears it, and it gates the offline guide. showOfflineGuide
 * only posts a message: PresenterHandler shows the guide later on its looper, and detach removes
 * any pending message.
 */
package com.belvalin.mvp.ui.main.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.beans.AppInfo;
import com.belvalin.beans.ChannelItem;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.callback2.Callback;
import com.belvalin.config.CustomCategoryConfig;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.config.QuickReadConfig;
import com.belvalin.config.QuickReadTipsConfig;
import com.belvalin.db.callback.ChannelListCallback;
import com.belvalin.db.dao.ChannelDao;
import com.belvalin.dialog.QuickReadDialog;
import com.belvalin.dialog.prompt.PromptDialog;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.helper.GuideTipsPopup;
import com.belvalin.mvp.ui.main.view.MainView;
import com.belvalin.mvp.ui.newsdetail.presenter.PromotionPresenter;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.CategoryApi;
import com.belvalin.push.common.NotificationDialogs;
import com.belvalin.push.common.PushStats;
import com.belvalin.push.common.queue.PendingPushManager;
import com.belvalin.quickread.QuickReadNotifier;
import com.belvalin.update.UpdatePresenter;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.SharedPrefsHelper;
import com.belvalin.utils.date.DateUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class MainPresenter extends BasePresenter<MainView> {

    private UpdatePresenter updatePresenter = new UpdatePresenter();
    private CategoryApi categoryDataSource = ApiFactory.createCategoryApi();
    /**
     * Static, so one ChannelDao serves all MainPresenter instances.
     */
    private static ChannelDao categoryRepository = new ChannelDao();
    /**
     * Static, so a resume or stop from any instance affects all of them; PresenterHandler reads it
     * before showing the guide.
     */
    private static boolean activityResumed;
    /**
     * Bound to the looper of the thread that creates the presenter, and holds the presenter only
     * weakly.
     */
    private PresenterHandler handler = new PresenterHandler(this);
    private GuideTipsPopup guideMgr;

    /**
     * Shared by remote and cached loads; results that arrive after detach are dropped because the
     * view is null.
     */
    private ChannelListCallback categoryCallback = new ChannelListCallback() {
        @Override
        public void onResult(List<ChannelItem> channels) {
            if (getView() != null) {
                getView().setChannels(channels);
            }
        }
    };

    @Override
    public void attach(Context context, MainView view) {
        super.attach(context, view);
        fetchLatestCategories();
        guideMgr = new GuideTipsPopup(context);
        updatePresenter.attach(context, view);
    }

    public void checkHasNewAppVersion() {
        updatePresenter.checkHasNewAppVersion();
    }

    public void checkPromotionCode() {
        PromotionPresenter promotionMgr = new PromotionPresenter();
        promotionMgr.checkPromotionCode();
    }

    @Override
    public void detach() {
        super.detach();
        updatePresenter.detach();
        handler.removeCallbacksAndMessages(null);
    }

    public void fetchCategories() {
        // Loads remotely only when the cached list is expired or Wi-Fi is on, and this is not the
        // first run. isFirstInApp consumes its flag and, through short-circuiting, is only
        // consulted when the left side is true. On a fresh install with no fetch time, the first
        // call clears the flag and returns without loading, so the next qualifying call does the
        // load.
        if ((isCategoryExpired() || isWifiConnected()) && !isFirstInApp()) {
            categoryRepository.loadRemote(categoryCallback);
        }
    }

    /**
     * Unlike fetchCategories, loads remotely with no expiry, network or first-run check.
     */
    public void fetchCategoriesFromNet() {
        categoryRepository.loadRemote(categoryCallback);
    }

    public void fetchChosenChannel() {
        if (!CustomCategoryConfig.getInstance().isCustomizeCate()) {
            return;
        }

        // Runs only when category customization is on.
        categoryRepository.fetchChosenChannels(new Callback<List<ChannelItem>>() {
            @Override
            public void onResult(ApiError error, List<ChannelItem> categories) {
                // A null or empty result is ignored, leaving the current subscription and
                // view unchanged.
                if (categories == null || categories.isEmpty()) {
                    return;
                }

                // The subscription is replaced first, then the chosen list is merged against the
                // candidate channels before the view shows it.
                ChannelManager.getInstance().setSubscribedChannels(categories);
                categoryRepository.mergeSelection(categories,
                        ChannelManager.getInstance().getCandidateChannels());
                if (getView() != null) {
                    getView().setChannels(categories);
                }
            }
        });
    }

    public void fetchLatestCategories() {
        // When the uploaded flag is set, the subscribed channels are saved to the server first.
        // Only a success of true turns customization on and continues to fetchCategories, so a
        // failed or null reply skips the refresh for this attach.
        if (CustomCategoryConfig.getInstance().isCustomizeCateUploaded()) {
            categoryDataSource.saveChosenCategories(ChannelManager.getInstance()
                    .getSubscribedChannels(), new BooleanCallback() {
                @Override
                public void onResult(ApiError error, Boolean success) {
                    if (success != null && success) {
                        CustomCategoryConfig.getInstance().setCustomizeCate(true);
                        fetchCategories();
                    }
                }
            });
        } else {
            fetchCategories();
        }
    }

    public GuideTipsPopup getGuideMgr() {
        return guideMgr;
    }

    /** Shows the offline-reading guide over the main content, if the screen is still resumed. */
    public void showOfflineGuide() {
        // PresenterHandler does not inspect the message's what value; any message triggers the
        // guide.
        handler.sendEmptyMessage(0);
    }

    public void handleCateIntent(Intent intent, List<ChannelItem> channels, ViewPager viewPager) {
        if (intent == null || !intent.hasExtra("category")) {
            return;
        }

        final String cateName = intent.getStringExtra("category");
        if (TextUtils.isEmpty(cateName)) {
            return;
        }

        // A result of -1 means no channel matched, and the pager then stays on its current page.
        final int pos = ChannelManager.findChannelIndex(channels, cateName);
        if (pos != -1 && viewPager != null) {
            viewPager.setCurrentItem(pos);
        }

        // push message arrives
        final String id = intent.getStringExtra("push_id");
        // These steps run whenever a push_id is present, even if the category was not found;
        // notify_id defaults to 0 when it is absent.
        if (!TextUtils.isEmpty(id)) {
            PushStats.reportRegistration(getContext(), id, "category");
            NotificationDialogs.dismiss(intent.getIntExtra("notify_id", 0));
            PendingPushManager.getInstance().clearMessage(id);
        }
    }

    /**
     * Reads is_first_in from the first.in preferences with a default of true, and writes false the
     * first time it sees true. Only the first call on a fresh install returns true, so asking
     * alone changes the state.
     */
    public boolean isFirstInApp() {
        boolean isFirst = SharedPrefsHelper.getPrefs(getContext(), "first.in").getBoolean(
                "is_first_in", true);
        if (isFirst) {
            SharedPrefsHelper.getPrefs(getContext(), "first.in")
                    .edit()
                    .putBoolean("is_first_in", false)
                    .apply();
        }
        return isFirst;
    }

    public void loadCategoriesFromDb() {
        categoryRepository.loadCached(categoryCallback);
    }

    public void onResume() {
        activityResumed = true;
    }

    public void onStop() {
        activityResumed = false;
    }

    public void showQrLsTips() {
        // The guards run in order: no other prompt dialog is visible, the tip is not marked as
        // shown, the config asks for tips, and the context is an Activity that is not finishing.
        // markShow is recorded before the dialog is shown.
        if (PromptDialog.hasVisibleDialogs()) {
            return;
        }

        if (QuickReadTipsConfig.getInstance().isShow()) return;
        if (!QuickReadTipsConfig.getInstance().shouldShowTips()) return;

        Activity act = null;
        if (getContext() instanceof Activity) {
            act = (Activity) getContext();
        }
        if (act == null) return;
        if (act.isFinishing()) return;

        QuickReadTipsConfig.getInstance().markShow();

        QuickReadDialog dialog = new QuickReadDialog(getContext());
        dialog.setTipsText(QuickReadTipsConfig.getInstance().getTipsText());
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming turns on quick read, starts its notifier service and records the
                // change; when the tips config's func value is 2, the lock screen option is
                // enabled and recorded as well.
                QuickReadConfig.getInstance().setShowQuickRead(true);
                QuickReadNotifier.getInstance().startService();
                QuickReadConfig.getInstance().markModifyQuickRead();

                if (QuickReadTipsConfig.getInstance().getFunc() == 2) {
                    QuickReadConfig.getInstance().setShowLockScreen(true);
                    QuickReadConfig.getInstance().markModifyLockScreen();
                }
            }
        });
        dialog.show();
    }

    public void updateApplication(AppInfo appInfo) {
        updatePresenter.updateApplication(appInfo);
    }

    /**
     * An empty stored time, or one that fails to parse, counts as expired and forces a refresh;
     * otherwise the list is expired once daysBetween reports at least one day.
     */
    private boolean isCategoryExpired() {
        String fetchTime = DeviceUserStore.getInstance().getFetchCateTime();
        if (fetchTime.isEmpty()) {
            return true;
        }
        int days;
        try {
            Date now = new Date();
            Date cached = DateUtils.getDateTimeFormat().parse(fetchTime);
            days = DateUtils.daysBetween(now, cached);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return days >= 1;
    }

    /**
     * networkMonitor is inherited from BasePresenter; when it is null the type is treated as
     * empty, so Wi-Fi counts as off.
     */
    private boolean isWifiConnected() {
        String current = networkMonitor != null ? networkMonitor.getNetworkType() : "";
        return current.equals("wifi");
    }

    public static boolean isActivityResume() {
        return activityResumed;
    }

    /**
     * Holds the presenter through a weak reference, so a queued message does not keep it alive. It
     * shows the offline guide only when the presenter still exists and activityResumed is true.
     */
    static class PresenterHandler extends Handler {
        WeakReference<MainPresenter> presenterRef;

        public PresenterHandler(MainPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            MainPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }

            if (!activityResumed) {
                return;
            }

            // Casts the view to MainView to get the content container that the guide is drawn
            // over.
            final ViewGroup parent = ((MainView) presenter.getView()).getContentContainer();
            presenter.getGuideMgr().showOfflineGuide(parent);
        }
    }
}
