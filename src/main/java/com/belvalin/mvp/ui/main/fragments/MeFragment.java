/*
 * Builds the "Me" tab: a menu list, a notification badge, an image-size switch, a language picker,
 * an offline-download entry and a login header showing the user's name and avatar. initViews finds
 * the views, attaches the menu, language, notification and offline-download presenters, and
 * registers on EventBus. onDestroyView unregisters and detaches them. The menu adapter is rebuilt
 * and the header refreshed on every onResume, so showLoading only works after the first resume.
 * Badge counts and language or download changes also arrive as IntPair and TypedString events,
 * which the onEventMainThread handlers route to the same update methods used by the presenters'
 * callbacks.
 */
package com.belvalin.mvp.ui.main.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belvalin.SdkCore;
import com.belvalin.adapters.feed.DrawerMenuAdapter;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.ChannelList;
import com.belvalin.analytics.model.IntPair;
import com.belvalin.analytics.model.TypedString;
import com.belvalin.applink.ActivityShareProvider;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.NamedCount;
import com.belvalin.callback2.ClickListener;
import com.belvalin.config.AppSettings;
import com.belvalin.config.CustomCategoryConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.config.TipsConfig;
import com.belvalin.dialog.common.ChannelSelectDialog;
import com.belvalin.facebook.User;
import com.belvalin.language.LanguageManager;
import com.belvalin.analytics.LogManager;
import com.belvalin.mvp.ui.BaseFragment;
import com.belvalin.mvp.ui.BaseLoginActivity;
import com.belvalin.mvp.ui.feedback.FeedbackActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.helper.GuideTipsPopup;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.main.presenter.LanguagePresenter;
import com.belvalin.mvp.ui.main.presenter.MainMenuPresenter;
import com.belvalin.mvp.ui.main.presenter.NotificationPresenter;
import com.belvalin.mvp.ui.main.presenter.OfflineDownloadPresenter;
import com.belvalin.mvp.ui.main.view.MainPageView;
import com.belvalin.mvp.ui.main.view.NewsListView;
import com.belvalin.mvp.ui.main.view.TabSelectView;
import com.belvalin.mvp.ui.search.NewsSearchActivity;
import com.belvalin.mvp.ui.subscribe.SubscribeActivity;
import com.belvalin.network.NetworkManager;
import com.belvalin.net.parser.CategoryParser;
import com.belvalin.res.R;
import com.belvalin.session.UserSession;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.storage.CrashReporter;
import com.belvalin.utils.toast.ToastUtils;
import com.belvalin.widgets.CircleProgress;
import com.belvalin.widgets.SwitchCompatView;
import com.belvalin.widgets.image.CircleImageView;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import de.greenrobot.event.EventBus;

import java.util.List;

public class MeFragment extends BaseFragment implements MainPageView, TabSelectView, NewsListView {
    /**
     * The presenters are created with the fragment, attached in initViews and detached in
     * onDestroyView, so they live for one view lifetime each time.
     */
    private MainMenuPresenter mainMenuPresenter = new MainMenuPresenter();
    private NotificationPresenter notificationPresenter = new NotificationPresenter();
    private LanguagePresenter languagePresenter = new LanguagePresenter();
    private RecyclerView menuRecyclerView;
    private TextView notificationTextView;
    private TextView bookmarkTextView;
    private TextView followTextView;
    private TextView offlineTextView;
    private TextView switchTipTextView;
    private TextView languageTextView;
    private TextView languageTipView;
    private ViewGroup offlineContainer;
    private TextView notificationCircleView;
    /**
     * Last known unread count; setUnreadCount can store it before the view exists, and initViews
     * then shows it through updateNotificationBadge.
     */
    private int unreadCount;
    private SwitchCompatView imageSwitch;
    private CircleImageView userIconView;
    private TextView usernameView;
    private CircleProgress downloadProgress;
    private OfflineDownloadPresenter offlineDownloadPresenter = new OfflineDownloadPresenter();
    private DrawerMenuAdapter menuAdapter;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;

    }

    // Promotion
    public void applyPromotionParams(Bundle bundle, String source) {
        mainMenuPresenter.setPromotionParams(bundle, source);
    }


    @Override
    protected void initViews() {
        // Needed so both onEventMainThread handlers receive TypedString and IntPair posts; each
        // registration here is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        // Setup menu presenter.
        mainMenuPresenter.attach(getActivity(), this);
        // Uses rootView, so it must run after the layout is inflated; refreshLanguage calls it
        // again to rebuild the top action in the new language.
        mainMenuPresenter.setupMenuTopAction(rootView);

        // Setup language presenter.
        languagePresenter.attach(getActivity(), this);

        // After channels are picked in the offline dialog, the download starts through the offline
        // presenter, whose progress comes back to onDownloadProgress.
        mainMenuPresenter.setOfflineChannelListener(new ChannelSelectDialog.OnChannelsSelectedListener() {
            @Override
            public void onChannelsSelected(List<ChannelItem> channels) {
                offlineDownloadPresenter.clickDownloadBtn();
            }
        });
        notificationTextView = findView(R.id.middle_menu_notification_tv);
        notificationCircleView = findView(R.id.notification_circle_view);
        bookmarkTextView = findView(R.id.middle_menu_bookmark_tv);
        followTextView = findView(R.id.middle_menu_follow_tv);
        offlineTextView = findView(R.id.middle_menu_offline_tv);
        switchTipTextView = findView(R.id.switch_tip_tv);
        imageSwitch = findView(R.id.image_switch);
        // The saved setting is applied before the listener is set, so this initial setChecked does
        // not trigger a size change or statistics.
        imageSwitch.setChecked(AppSettings.getInstance().isLargeImage());
        imageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked maps to image size 2 and unchecked to 1; for example, turning the switch
                // off stores 1 and reports false to the menu presenter.
                if (isChecked) {
                    AppSettings.getInstance().setImageSize(2);
                } else {
                    AppSettings.getInstance().setImageSize(1);
                }
                if (mainMenuPresenter != null) {
                    mainMenuPresenter.sendPicModeStatistics(isChecked);
                }
            }
        });

        languageTipView = findView(R.id.language_tip_tv);
        languageTextView = findView(R.id.menu_text_right_tv);
        languageTextView.setText(LanguageManager.getInstance().getChannelName(getActivity()));
        findView(R.id.change_language_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageSelector();
            }
        });
        // Must come after offlineTextView is found, because initDownloadProgress sets its icon and
        // visibility.
        initUserViews();

        // Setup notification presenter.
        notificationPresenter.attach(getActivity().getApplicationContext(), this);
        // Shows any count stored by setUnreadCount before the badge view existed.
        updateNotificationBadge(unreadCount);

        setupLoginLongClick();

        // Found before updateOfflineEntryVisibility, which toggles this container.
        offlineContainer = findView(R.id.middle_menu_offline);
        updateOfflineEntryVisibility();

        notificationPresenter.checkNotificationCount();

        findView(R.id.middle_menu_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubscribe();
            }
        });

        findView(R.id.search_news).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), NewsSearchActivity.class));
            }
        });
    }

    /**
     * The unread count goes to the badge. The count is also posted as an IntPair with
     * first = 1, which onEventMainThread(IntPair) handles with the same badge update. For example,
     * count 3 shows "3" and posts (1, 3).
     */
    @Override
    public void showUnreadCount(int count) {
        updateNotificationBadge(count);
        IntPair intPair = new IntPair();
        intPair.first = 1;
        intPair.second = count;
        EventBus.getDefault().post(intPair);
    }

    public MeFragment setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        return this;
    }

    /**
     * The count is stored even when the badge view is missing, so it can be shown later. A
     * positive count is written as text, for example 5 shows "5". Zero or a negative count hides
     * the badge with INVISIBLE, which keeps its layout space. The menu presenter always gets the
     * same count.
     */
    public void updateNotificationBadge(int unreadCount) {
        this.unreadCount = unreadCount;
        if (notificationCircleView == null) {
            return;
        }
        if (unreadCount > 0) {
            notificationCircleView.setText(unreadCount + "");
            notificationCircleView.setVisibility(View.VISIBLE);
        } else {
            notificationCircleView.setVisibility(View.INVISIBLE);
        }

        if (mainMenuPresenter != null) {
            mainMenuPresenter.setUnReadNotificationCount(unreadCount);
        }
    }

    /**
     * Assumes the host activity is MainActivity, because of the cast: it switches to navigation
     * tab 0 and posts ChannelList.ofId(4) to subscribers.
     */
    @Override
    public void refresh() {
        ((MainActivity) getActivity()).setNavigationTab(0);
        EventBus.getDefault().post(ChannelList.ofId(4));
    }

    /**
     * When isOfflineAllowed returns true, the offline entry is hidden and its new-item tag
     * cleared; otherwise the entry is shown.
     */
    private void updateOfflineEntryVisibility() {
        if (isOfflineAllowed()) {
            offlineContainer.setVisibility(View.GONE);
            TipsConfig.getInstance().clearOfflineNewTag();
        } else {
            offlineContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when both checks hold: the language manager reports an other language and dynamic
     * config says offline is hidden.
     */
    private boolean isOfflineAllowed() {
        return LanguageManager.getInstance()
                .isOtherLanguage(getActivity())
                && DynamicConfig.getInstance().isHiddenOffline();
    }

    /**
     * An empty or null language does nothing. Calling onResume rebuilds the menu adapter and
     * header. After updateLocale, each fixed label is reset from its string resource and the menu
     * items are rebuilt again through showLoading. Then the download state, the offline entry, the
     * notification count, the top action and the login header are all redone.
     */
    private void refreshLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return;
        }
        onResume();
        updateLocale();
        showLoading();
        languageTipView.setText(R.string.setting_language);
        bookmarkTextView.setText(R.string.bookmarks);
        followTextView.setText(getString(R.string.subscribe));
        offlineTextView.setText(R.string.offline_news);
        switchTipTextView.setText(R.string.not_wifi_img_size);
        notificationTextView.setText(R.string.notification);
        languageTextView.setText(R.string.lang_title);
        offlineDownloadPresenter.resetDownLoad();
        updateOfflineEntryVisibility();
        resetOfflineEntry();
        notificationPresenter.checkNotificationCount();

        mainMenuPresenter.setupMenuTopAction(rootView);

        refreshUserState();
    }

    /**
     * Replaces all menu items with a fresh list from the presenter; menuAdapter is created in
     * initMenu, so this needs a prior onResume.
     */
    @Override
    public void showLoading() {
        menuAdapter.clearItems();
        menuAdapter.addItems(mainMenuPresenter.prepareMenuItems());
    }

    @Override
    public void hideLoading() {
        Intent intent = new Intent(getActivity(), FeedbackActivity.class);
        startActivity(intent);
    }

    /**
     * Puts the circular progress ring in place of the offline label while a download runs.
     */
    @Override
    public void showEmpty() {
        downloadProgress.setVisibility(View.VISIBLE);
        offlineTextView.setVisibility(View.GONE);

    }

    /**
     * Sets the offline label's top icon back to the plain offline-reading drawable.
     */
    @Override
    public void hideEmpty() {
        offlineTextView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.offline_reading), null, null);
    }

    public void showLanguageSelector() {
        // Pending log events are flushed before the dialog opens, and the change flag is cleared
        // so this selection starts as not completed.
        LogManager.getInstance().flush();
        languagePresenter.setChangeCompleted(false);
        languagePresenter.setLanguageListener(new LanguagePresenter.LanguageListener() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onRetry() {
                // Posted to every EventBus subscriber, this fragment included through
                // onEventMainThread(TypedString).
                EventBus.getDefault().post(TypedString.ofKindTwo());
            }

            @Override
            public void onLanguageChanged(String lang, User user) {
                // The label takes the new channel name, the screen is relabelled, analytics gets
                // the language, and the parser's key list is emptied. Only then does the language
                // text go out on EventBus.
                languagePresenter.resetHandler();
                languageTextView.setText(LanguageManager.getInstance().getChannelName(getActivity()));
                refreshLanguage(lang);
                AnalyticsEvents.setLang(lang);
                CategoryParser.getKeyList().clear();
                EventBus.getDefault().post(TypedString.ofText(lang));
            }
        });
        languagePresenter.showLanguageDialog();
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops events from reaching views that are being torn down; all four
        // presenters are detached before the base class runs.
        EventBus.getDefault().unregister(this);
        mainMenuPresenter.detach();
        notificationPresenter.detach();
        languagePresenter.detach();
        offlineDownloadPresenter.detach();
        super.onDestroyView();
    }

    /**
     * Kind 1 carries a language and relabels the screen, kind 2 cancels and resets the offline
     * download, and any other kind is ignored.
     */
    public void onEventMainThread(TypedString typedString) {
        switch (typedString.kind) {
            case 1:
                refreshLanguage(typedString.text);
                return;
            case 2:
                offlineDownloadPresenter.cancelDownloadAndReset();
                return;
        }
    }

    /**
     * Only pairs with first == 1 are badge counts; showUnreadCount posts such a pair, so this
     * fragment also receives its own post and applies the same count again.
     */
    public void onEventMainThread(IntPair intPair) {
        if (intPair.first != 1) {
            return;
        }
        updateNotificationBadge(intPair.second);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the tab becomes visible again, a fresh unread count is requested.
        if (!hidden) {
            if (notificationPresenter != null) {
                notificationPresenter.checkNotificationCount();
            }
        }

    }

    /**
     * Shared by the avatar and the name. A logged-out tap starts a Facebook login only when the
     * host is a BaseLoginActivity and does nothing otherwise. A logged-in tap asks to confirm
     * logout.
     */
    View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!UserSession.getInstance().isLoggedIn()) {
                Activity activity = getActivity();
                if (activity instanceof BaseLoginActivity) {
                    BaseLoginActivity baseLoginActivity = (BaseLoginActivity) activity;
                    baseLoginActivity.loginToFacebook();
                }
            } else {
                showLogoutDialog();
            }
        }
    };

    private void initUserViews() {
        userIconView = findView(R.id.user_icon_imageview);
        usernameView = findView(R.id.username_tv);
        userIconView.setOnClickListener(userClickListener);
        usernameView.setOnClickListener(userClickListener);
        initDownloadProgress();
        // Attached here rather than with the other presenters, and its progress callback is routed
        // to onDownloadProgress.
        offlineDownloadPresenter.attach(getActivity(), this);
        offlineDownloadPresenter.setOnProgressListener(new OfflineDownloadPresenter.ProgressCallback() {
            @Override
            public void onProgress(int progress) {
                onDownloadProgress(progress);
            }
        });
    }

    private void initDownloadProgress() {
        downloadProgress = findView(R.id.download_progress);
        // Tapping the ring cancels the running download and restores the offline label with its
        // network-dependent icon.
        downloadProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offlineDownloadPresenter.cancelDownload();
                resetOfflineEntry();

            }
        });
        offlineTextView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(getOfflineIconRes()), null, null);
        resetDownloadProgress();
    }

    /**
     * Unlike resetOfflineEntry, the label's visibility follows isOfflineAllowed, matching
     * updateOfflineEntryVisibility.
     */
    private void resetDownloadProgress() {
        downloadProgress.setVisibility(View.GONE);
        downloadProgress.setProgress(0);
        offlineTextView.setVisibility(isOfflineAllowed() ? View.GONE : View.VISIBLE);
    }

    /**
     * Only positive values move the ring, so 0 and -1 leave it as it is. Reaching 100 or more
     * counts as finished only when the presenter reports at least one downloaded item. With a
     * count of 0, the ring stays at 100 and nothing else changes. A value of -1 resets the offline
     * entry.
     */
    private void onDownloadProgress(int progress) {
        if (downloadProgress != null && progress > 0) {
            downloadProgress.setProgress(progress);
        }
        if (progress >= 100 && offlineDownloadPresenter.getDownloadCount() > 0) {
            onDownloadFinished();
        } else if (progress == -1) {
            resetOfflineEntry();
        }
    }

    /**
     * The downloaded icon is set first, even if the fragment is detached. A hidden tab gets a
     * toast with the story count; a visible one shows the popup tip after a 100 ms delay on the
     * main looper.
     */
    private void onDownloadFinished() {
        showDownloadedIcon();
        if (isActivityFinishing() || isDetached()) {
            return;
        }

        if (isHidden()) {
            // toast
            String fmt = getActivity().getString(R.string.guide_stories_downloaded);
            ToastUtils.showShortToast(getActivity(), String.format(fmt, offlineDownloadPresenter.getDownloadCount()));

        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDownloadTip(offlineContainer, offlineDownloadPresenter.getDownloadCount());
                }
            }, 100L);
        }
    }

    GuideTipsPopup downloadTipHelper;

    /**
     * The popup helper is created on first call, even when nothing is then shown; a null container
     * or a story count of zero or less shows no tip.
     */
    public void showDownloadTip(ViewGroup container, int stories) {
        if (downloadTipHelper == null) {
            downloadTipHelper = new GuideTipsPopup(getActivity());
        }
        if (container == null || stories <= 0) {
            return;
        }
        downloadTipHelper.showDownloadedGuide(container, stories);
    }

    /**
     * True when the network manager reports offline and the device also has no available network.
     */
    private boolean isOfflineNotWifi() {
        return NetworkManager.getInstance().isOffline() && !DeviceInfo.isNetworkAvailable(getActivity());
    }

    /**
     * Works out to isOffline and network available. For example, isOffline with no network gives
     * the offline-reading icon, while isOffline with a network gives the downloaded icon. When
     * isOffline is false, the result is always the offline-reading icon.
     */
    private int getOfflineIconRes() {
        if (NetworkManager.getInstance().isOffline() && !isOfflineNotWifi()) {
            return R.drawable.downloaded_offline;
        } else {
            return R.drawable.offline_reading;
        }
    }

    /**
     * Always shows the label, whatever isOfflineAllowed says, and picks its icon from the network
     * state.
     */
    private void resetOfflineEntry() {
        downloadProgress.setVisibility(View.GONE);
        downloadProgress.setProgress(0);
        offlineTextView.setVisibility(View.VISIBLE);
        offlineTextView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(getOfflineIconRes()), null, null);
    }

    /**
     * Drawable comes from the application's resources because onDownloadFinished calls this before
     * checking isDetached, and a fragment's own getResources needs an attached host.
     */
    private void showDownloadedIcon() {
        downloadProgress.setVisibility(View.GONE);
        downloadProgress.setProgress(0);
        offlineTextView.setVisibility(View.VISIBLE);
        offlineTextView.setCompoundDrawablesWithIntrinsicBounds(null,
                BelvaLinApp.getInstance().getResources().getDrawable(R.drawable.downloaded_offline),
                null, null);
    }

    /**
     * Confirming logs out through the host only when it is a BaseLoginActivity. It then shows the
     * logged-out header, turns off custom categories and broadcasts the remove-category action;
     * cancel just closes the dialog.
     */
    private void showLogoutDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.quit_confirm)
                .setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       Activity activity = getActivity();
                        if (activity instanceof BaseLoginActivity) {
                            BaseLoginActivity baseLoginActivity = (BaseLoginActivity) activity;
                            baseLoginActivity.logout();
                        }
                        showLoggedOutState();
                        CustomCategoryConfig.getInstance().setCustomizeCate(false);
                        getActivity().sendBroadcast(new Intent("com.belvalin.remove.cate.item"));
                    }
                })
                .setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * If a different non-empty name was already shown, ignoring case, it counts as an account
     * switch and custom categories are reset. An empty current label, or the logged-out header's
     * sign-in prompt or app name, as on the first login, resets nothing. A user with an empty name
     * leaves the header unchanged.
     */
    public void onUserChanged(User user) {
        String name = usernameView.getText().toString();
        // Example: the header shows "user1" and the new user is "USER1", which is the same name
        // ignoring case, so nothing resets; "user2" resets custom categories. user.name must be
        // non-null when the label is a non-empty real name.
        if (!TextUtils.isEmpty(name) && !name.equals(getString(getLoggedOutLabel())) && !user.name.equalsIgnoreCase(name)) {
            CustomCategoryConfig.getInstance().setCustomizeCate(false);
            getActivity().sendBroadcast(new Intent("com.belvalin.remove.cate.item"));
        }
        if (!TextUtils.isEmpty(user.name)) {
            showUserInfo(user);
        }
    }

    /**
     * Avatar loads asynchronously from the portrait URL with the shared avatar display options.
     */
    private void showUserInfo(User user) {
        userIconView.setVisibility(View.VISIBLE);
        usernameView.setVisibility(View.VISIBLE);
        usernameView.setText(user.name);
        ImageLoader.getInstance().displayImage(user.portraitUrl, userIconView, ImageOptions.getAvatarOptions());
    }

    /**
     * Reads login state from the session each time, so it reflects logins and logouts made
     * elsewhere.
     */
    private void refreshUserState() {
        if (UserSession.getInstance().isLoggedIn()) {
            showUserInfo(UserSession.getInstance().getUser());
        } else {
            showLoggedOutState();
        }
    }

    private void showLoggedOutState() {
        // The icon and label both depend on whether Facebook sharing is enabled; onUserChanged
        // compares the label against the same getLoggedOutLabel value.
        userIconView.setImageResource(ActivityShareProvider.isFacebookEnabled() ? R.drawable.facebook_login : R.drawable.belvalin_loading);
        usernameView.setVisibility(View.VISIBLE);
        usernameView.setText(getLoggedOutLabel());
    }

    /** The header's label while logged out: the sign-in prompt, or the app name without Facebook. */
    private int getLoggedOutLabel() {
        return ActivityShareProvider.isFacebookEnabled() ? R.string.signin_tips : R.string.app_name;
    }

    /**
     * Runs on every onResume, replacing the layout manager and adapter with a new one filled from
     * the presenter; clicks are cast to NamedCount and passed to the presenter.
     */
    private void initMenu() {
        menuRecyclerView = findView(R.id.menu_recyclerview);
        menuRecyclerView.setLayoutManager(new FixedLinearLayoutManager(getActivity()));
        menuAdapter = new DrawerMenuAdapter();
        menuAdapter.addItems(mainMenuPresenter.prepareMenuItems());
        menuAdapter.setListener(new ClickListener() {
            @Override
            public void onClick(Object o) {
                onMenuItemClick((NamedCount) o);
            }

            public void onMenuItemClick(NamedCount entry) {
                mainMenuPresenter.clickMenuItem(entry);
            }
        });
        menuRecyclerView.setAdapter(menuAdapter);
    }

    private void setupLoginLongClick() {
        // Only in debug builds does a long press on the login area open the crash log list; it
        // returns false, so the long press is not consumed.
        if (SdkCore.DEBUG) {
            findView(R.id.login_layout).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CrashReporter.getInstance().showLogListDialog(getActivity());
                    return false;
                }
            });
        }
    }

    private void openSubscribe() {
        Intent intent = new Intent(getActivity(), SubscribeActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        initMenu();
        refreshUserState();
    }
}
