/*
 * Switches the app's content language. changeLanguage wipes per-language state (caches, database,
 * push ids, offline channels, notifications), sets the new language, points API hosts at it and
 * calls registerAndFetchCategory, which either registers the device or changes the captured user's
 * language on the server. The request ends in onRegisterResult, or in onTimeout after 15 seconds
 * through the handler, or in onTimeout at once with no network. The changeCompleted flag, set in
 * onLanguageSaved and cleared only through setChangeCompleted, makes later outcomes return early.
 * attach must come first so the context and handler exist, and a LanguageListener must be set
 * before a result arrives.
 */
package com.belvalin.mvp.ui.main.presenter;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.applink.ActionLogSender;
import com.belvalin.beans.UserChannels;
import com.belvalin.callback2.Callback;
import com.belvalin.network.NetworkManager;
import com.belvalin.channel.filter.OfflineChannelStore;
import com.belvalin.config.AutoLocationStore;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.config.DynamicConfig;
import com.belvalin.config.QuickReadConfig;
import com.belvalin.config.UserConfig;
import com.belvalin.db.dao.ChannelDao;
import com.belvalin.dialog.DialogUtils;
import com.belvalin.dialog.LanguageDialog;
import com.belvalin.facebook.User;
import com.belvalin.language.ChannelRepository;
import com.belvalin.language.LanguageManager;
import com.belvalin.analytics.LogManager;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.localnews.weather.WeatherStore;
import com.belvalin.mvp.ui.main.fragments.MiniVideoController;
import com.belvalin.mvp.ui.main.newslist.presenter.listhelper.RefreshTimeChecker;
import com.belvalin.mvp.ui.main.newslist.utils.RecNewsPreloader;
import com.belvalin.mvp.ui.push.PushConfig;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.UserApi;
import com.belvalin.host.HostConfig;
import com.belvalin.host.HostSelector;
import com.belvalin.news.NewsCategoryLoader;
import com.belvalin.push.common.queue.PendingPushManager;
import com.belvalin.push.common.token.PushTokenManager;
import com.belvalin.quickread.NotifyPrefs;
import com.belvalin.quickread.QuickReadNotifier;
import com.belvalin.quickread.QuickReadPresenter;
import com.belvalin.tracking.Tracker;
import com.belvalin.session.UserSession;
import com.belvalin.utils.CityCache;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.DbTaskRunner;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.ListUtils;
import com.simple.mvp.BaseView;
import com.simple.database.DatabaseHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 切换语言的业务逻辑处理类。
 */
public class LanguagePresenter extends BasePresenter<BaseView> {
    /**
     * On failure or timeout, WELCOME_PAGE ends in onCancelled and MAIN_PAGE in onLanguageChanged;
     * a successful registration calls onLanguageChanged for both, and MAIN_PAGE also makes the
     * progress dialog non-cancelable.
     */
    public static final int WELCOME_PAGE = 0;
    public static final int MAIN_PAGE = 1;

    /**
     * Shared by all instances; onRegisterResult stores the returned channels through it.
     */
    protected static ChannelDao tracker = new ChannelDao();
    private LanguageListener languageListener;
    /**
     * Language of the request in flight, read by the timeout path, which has no server result to
     * take it from.
     */
    private String pendingLanguage;
    /**
     * Logged-in user captured by changeLanguage; when non-null, registerAndFetchCategory uses the
     * server's change-language call instead of a fresh registration.
     */
    private User user;
    /**
     * Set by onLanguageSaved once a result or timeout is handled; later results, timeouts and
     * dialog dismissals check it.
     */
    private boolean changeCompleted = false;
    /**
     * Stays -1 until registerAndFetchCategory records the request's page type.
     */
    private int pageType = -1;
    private ProgressDialog progressDialog;
    private UserApi userService;
    private LanguageDialog languageDialog;
    protected Handler handler;

    public LanguagePresenter() {
        userService = ApiFactory.createUserApi();
    }
    /**
     * Handles only the first outcome and saves the language before anything else. On an error or
     * an empty body it reports through notifyLanguageResult, as a timeout would. On success it
     * stores the interest flag and replaces subscribed and candidate channels with the returned
     * list, clearing the repository cache only when that list is non-empty. It then saves the
     * channels, restarts quick-read and calls the listener.
     */
    private void onRegisterResult(String language, ApiError error, UserChannels t) {
        if (changeCompleted) {
            return;
        }

        onLanguageSaved(language);

        if (error != null || t == null) { // 注册失败
            notifyLanguageResult(language, pageType);
            return;
        }

        // 注册成功
        DynamicConfig.getInstance().setShowInterest(t.showInterest);
        // With the captured user cleared, a later registerAndFetchCategory without a new
        // changeLanguage registers afresh.
        user = null;
        if (!ListUtils.isEmpty(t.channels)) {
            ChannelRepository.clearCache();
        }
        ChannelManager.getInstance().setSubscribedChannels(t.channels);
        ChannelManager.getInstance().setCandidateChannels(t.channels);
        tracker.insertAll(t.channels);
        refreshQuickRead();
        // A sticky post reaches subscribers that register later; it is sent only for the welcome
        // page and only when interests are present.
        if (t.showInterest && ListUtils.hasItems(t.interests) && pageType == WELCOME_PAGE) {
            de.greenrobot.event.EventBus.getDefault().postSticky(t);
        }

        // languageListener is dereferenced whenever a view is attached, so it must be set by then.
        if (getView() != null) {
            languageListener.onLanguageChanged(language, t.user);
        }
        ActionLogSender.logEvent(getContext(), "fb_mobile_complete_registration");
    }

    private void refreshQuickRead() {
        if (QuickReadConfig.getInstance().isShowQuickRead()) {
            QuickReadNotifier.getInstance().restart();
        }
    }
    /**
     * The filter accepts every request, so all requests in the Tracker's Volley queue are
     * cancelled, not only those started here.
     */
    private void cancelRequests() {
        Tracker.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * Clears the launcher badge count, every notification posted by the app and the MiPushClient
     * notifications; failures from the notification calls are logged and ignored.
     */
    public static void cancelPushNotification(Context context) {
        me.leolin.shortcutbadger.ShortcutBadger.removeCount(context);
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
            com.xiaomi.mipush.sdk.MiPushClient.clearNotification(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearCaches() {
        WeatherStore.getInstance().clear();
        CityCache.clearAsync();
        DbTaskRunner.clearAll();
    }

    /**
     * Marks the device user as unregistered; the fresh User is saved only when no one is logged
     * in, so a logged-in session keeps its stored user.
     */
    private void resetUser() {
        User newUser = new User();
        DeviceUserStore.getInstance().setRegistered(false);
        if (UserSession.getInstance().isLoggedIn()) {
            return;
        }
        DeviceUserStore.getInstance().saveUser(newUser);
    }

    /**
     * Message 0 lands here 15 s after scheduleTimeout; if a result already arrived,
     * changeCompleted turns it into a no-op.
     */
    private void onTimeout() {
        if (changeCompleted) {
            return;
        }
        reloadLanguage();
    }

    /**
     * Saves the pending language and notifies the listener as if the server had failed.
     */
    private void reloadLanguage() {
        onLanguageSaved(pendingLanguage);
        notifyListener();
    }

    /**
     * Same steps as notifyLanguageResult, using the stored pendingLanguage and pageType; skipped
     * when no view is attached.
     */
    private void notifyListener() {
        if (getView() == null) {
            return;
        }
        ChannelManager.getInstance().setSubscribedChannels(ChannelRepository.loadChannels());
        if (pageType == MAIN_PAGE) {
            languageListener.onLanguageChanged(pendingLanguage, UserSession.getInstance().getUser());
        } else if (pageType == WELCOME_PAGE) {
            languageListener.onCancelled();
        }
    }

    /**
     * registerAndFetchCategory drops new requests while NewsCategoryLoader.isLoading is true; the
     * progress dialog's dismiss listener clears that flag.
     */
    protected boolean isRequestInProgress() {
        if (NewsCategoryLoader.isLoading) {
            return true;
        }
        return false;
    }

    protected void notifyLanguageResult(String language, int requestType) {
        if (getView() != null) {
            ChannelManager.getInstance().setSubscribedChannels(ChannelRepository.loadChannels());
            if (requestType == MAIN_PAGE) {
                languageListener.onLanguageChanged(language, UserSession.getInstance().getUser());
            } else if (requestType == WELCOME_PAGE) {
                languageListener.onCancelled();
            }
        }
    }

    @Override
    public void attach(Context context, BaseView view) {
        // ensureHandler builds the Handler on the looper of the calling thread, so the timeout is
        // delivered on the thread that called attach, which must have a Looper.
        super.attach(context, view);
        ensureHandler();
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
    }

    /**
     * The timeout window is 15 * 1000 = 15000 ms, and message 0 is the only one the handler acts
     * on.
     */
    protected void scheduleTimeout() {
        Message message = new Message();
        message.what = 0;
        ensureHandler();
        handler.sendMessageDelayed(message, 15 * 1000);
    }

    protected void recordLanguageChange(String language) {
        // HostSelector takes the current language name from the context, which changeLanguage has
        // already updated through setLanguage.
        HostConfig.setHostUrl(HostSelector.getInstance().currentLanguageName(getContext()));
        HostConfig.refreshUrls();
    }

    protected void ensureHandler() {
        if (handler != null) {
            return;
        }
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    onTimeout();
                }
            }
        };
    }

    /**
     * Replaces any earlier dialog with a new one. Any dismiss, from onLanguageSaved or from the
     * user backing out on the welcome page, clears NewsCategoryLoader.isLoading, and a dismiss
     * before completion cancels all queued requests.
     */
    protected void showProgressDialog(int requestType) {
        if (!isAttached()) return;

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                NewsCategoryLoader.isLoading = false;
                if (!changeCompleted) {
                    cancelRequests();
                }
            }
        });
        if (requestType == MAIN_PAGE) {
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        DialogUtils.showDialogSafely(progressDialog);
    }

    /**
     * Common end step of every outcome. It dismisses the dialog, ignoring errors raised by the
     * dismiss, and marks the change complete so late results and timeouts are dropped. It then
     * saves the language, stops offline mode and clears the stored list refresh records.
     */
    protected void onLanguageSaved(String language) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        changeCompleted = true;
        saveLanguage(language);
        OfflineChannelStore.getInstance().stopOfflineMode(getContext());
        new RefreshTimeChecker().clearRefreshRecords(getContext());
    }

    /**
     * Called from the language dialog. The logged-in user is captured first;
     * registerAndFetchCategory later reads it to choose between a language change and a fresh
     * registration. Every listener call here and in the outcome handlers needs languageListener to
     * be set.
     */
    public void changeLanguage(String language) {
        user = UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getUser() : null;
        Tracker.getInstance().reset();
        NetworkManager.getInstance().cancelPendingArticleRequests();

        if (languageListener != null) {
            languageListener.onRetry();
        }

        LogManager.getInstance().clearPending();
        AutoLocationStore.getInstance().clearLocation();
        LanguageManager.getInstance().clearPushInfo(getContext());
        resetUser();

        // Set before host selection and registration so both see the new language.
        LanguageManager.getInstance().setLanguage(getContext(), language);

        RecNewsPreloader.consumeRecNews().clear();
        DatabaseHelper.getInstance().clear();

        clearCaches();
        cancelPushNotification(getContext());

        DeviceUserStore.getInstance().setFetchCateTime("");
        PushConfig.getInstance().setPullPushId("");
        PushConfig.getInstance().setOfflinePullPushId("");
        PushConfig.getInstance().setPullTime(0L);
        QuickReadPresenter.resetNewsIndex();
        NotifyPrefs.getInstance().resetRefreshTime();
        QuickReadNotifier.getInstance().stopService();
        OfflineChannelStore.getInstance().saveChannels(getContext(),
                new ArrayList());

        DialogUtils.dismissDialogSafely(languageDialog);

        recordLanguageChange(language);
        PushTokenManager.getInstance().unbindStoredToken(getContext(), true, "\u5207\u6362\u8bed\u8a00");
        // Always a MAIN_PAGE request, with the signed-in flag passed as true.
        registerAndFetchCategory(true, language, MAIN_PAGE);
        MiniVideoController.sendVideoClosedEvent();
        PendingPushManager.getInstance().cancelPending();
    }

    protected void saveLanguage(String language) {
        LanguageManager.getInstance().saveLanguage(getContext(), language);
    }

    @Override
    public void detach() {
        super.detach();
        // Drops any pending timeout so it cannot fire after the view is gone.
        resetHandler();
    }

    /**
     * 注册成功之后获取分类列表。
     */
    public void registerAndFetchCategory(boolean userSignedIn, String language, int requestType) {
        // A request made while NewsCategoryLoader is loading is dropped without calling the
        // listener. Otherwise the timeout is armed and the dialog shown before any network call.
        // With no network, onTimeout runs at once, and the armed message later finds
        // changeCompleted already set.
        if (isRequestInProgress()) {
            return;
        }
        this.pendingLanguage = language;
        pageType = requestType;
        scheduleTimeout();
        showProgressDialog(requestType);

        /*
         * 无网络时调用timeout方法
         */
        if (!DeviceInfo.isNetworkAvailable(BelvaLinApp.getInstance())) {
            onTimeout();
            return;
        }

        /*
         * 更新用户是否已登录
         */
        UserConfig.getInstance().setUserSignedIn(userSignedIn);

        RegistrationCallback callback = new RegistrationCallback(language, this);
        // A fresh registration happens when no user was captured or a login reset was flagged, and
        // the flag is cleared here; otherwise the captured user's language is changed.
        if (user == null || UserConfig.getInstance().isResetFbLogin()) {
            Log.e("", "### \u91cd\u7f6efb\u767b\u5f55");
            UserConfig.getInstance().setResetFbLogin(false);
            userService.registerUser(callback);
        } else {
            Log.e("", "### \u4fdd\u6301fb\u767b\u5f55");
            userService.changeLanguage(user, callback);
        }
    }

    /**
     * Removes every pending message, including the timeout.
     */
    public void resetHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Nothing in this class sets the flag back to false, so callers clear it here before another
     * change is handled.
     */
    public void setChangeCompleted(boolean completed) {
        this.changeCompleted = completed;
    }

    public void setLanguageListener(LanguageListener languageListener) {
        this.languageListener = languageListener;
    }

    /**
     * Casts the context to Activity and does nothing when detached or when the activity is
     * finishing; a chosen language goes straight to changeLanguage.
     */
    public void showLanguageDialog() {
        if (getContext() == null) {
            return;
        }
        if (((Activity) getContext()).isFinishing()) {
            return;
        }
        languageDialog = new LanguageDialog(getContext());
        languageDialog.setListener(new LanguageDialog.LanguageListener() {
            @Override
            public void onLanguageSelected(String language) {
                changeLanguage(language);
            }
        });
        languageDialog.show();
    }

    /**
     * onRetry is called when a change starts; onLanguageChanged or onCancelled is called when it
     * ends.
     */
    public interface LanguageListener {
        void onLanguageChanged(String newLanguage, User user);
        void onCancelled();

        void onRetry();
    }

    /**
     * Holds the presenter weakly so a pending API call does not keep it alive; results that arrive
     * after it is collected or detached are dropped.
     */
    static class RegistrationCallback implements Callback<UserChannels> {

        WeakReference<LanguagePresenter> presenterRef;
        String language;

        public RegistrationCallback(String newLanguage, LanguagePresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
            this.language = newLanguage;
        }

        @Override
        public void onResult(ApiError error, UserChannels t) {
            LanguagePresenter presenter = presenterRef.get();
            if (presenter != null && presenter.isAttached()) {
                presenter.onRegisterResult(language, error, t);
            }
        }
    }
}
