/*
 * Builds and handles the main side menu: prepareMenuItems returns four NamedCount entries whose
 * index is a drawable resource id, and clickMenuItem dispatches on that same id to feedback,
 * Facebook, settings, the media site or the promotion page. setupMenuTopAction wires three header
 * views to the notification center, favorites and the offline channel dialog. attach registers the
 * presenter on the default EventBus and detach unregisters it, so the Integer event handler only
 * runs between the two. Setters store state that later clicks read (the promotion bundle and
 * source, the offline listener and both unread counts), so they must be called before the matching
 * click to take effect.
 */
package com.belvalin.mvp.ui.main.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.model.IntPair;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.NamedCount;
import com.belvalin.config.AppSettings;
import com.belvalin.config.PromotionConfig;
import com.belvalin.config.TipsConfig;
import com.belvalin.dialog.common.ChannelSelectDialog;
import com.belvalin.links.ExternalLinks;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.EventFactory;
import com.belvalin.log.event.OfflineEvents;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.favorite.FavoriteNewsActivity;
import com.belvalin.mvp.ui.main.view.MainPageView;
import com.belvalin.mvp.ui.newsdetail.presenter.PromotionPresenter;
import com.belvalin.mvp.ui.notificationcenter.NotificationCenterActivity;
import com.belvalin.mvp.ui.promotion.checkin.PromotionActivity;
import com.belvalin.mvp.ui.setting.SettingActivity;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.api.ApiFactory;
import com.belvalin.network.NetworkManager;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.toast.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainMenuPresenter extends BasePresenter<MainPageView> {

    /**
     * Receives the channels chosen for offline download; when it is null, offline selections and
     * the offline empty-list signal are dropped.
     */
    private ChannelSelectDialog.OnChannelsSelectedListener offlineChannelListener;
    /**
     * Passed to the notification center as an extra and decremented by each Integer event, never
     * below zero.
     */
    private int unreadNotificationCount;
    /**
     * Becomes the badge count of the feedback entry on the next prepareMenuItems call;
     * sendFeedback resets it to zero.
     */
    private int unreadHotLineMsgCount = 0;
    /**
     * Handed to PromotionActivity together with promotionSource when the promotion switch is off;
     * both stay null until setPromotionParams runs.
     */
    private Bundle promotionBundle;
    private String promotionSource;

    @Override
    public void attach(Context context, MainPageView view) {
        super.attach(context, view);
        EventBus.getDefault().register(this);
    }

    /**
     * Compares the clicked item's index with drawable ids, so an index that matches no branch does
     * nothing. The make-money branch opens the check-in page when the promotion switch is on, and
     * otherwise opens PromotionActivity with the stored bundle and source.
     */
    public void clickMenuItem(NamedCount item) {
        if (item.index == R.drawable.me_icon_feedback) {
            sendFeedback();

        } else if (item.index == R.drawable.me_icon_facebook) {
            followFaceBook();

        } else if (item.index == R.drawable.me_icon_setting) {
            openSetting();

        } else if (item.index == R.drawable.me_icon_for_media) {
            openMediaPage();
        } else if (item.index == R.drawable.me_icon_make_money) {
            if (PromotionConfig.isPromSwitchOn()) {
                PromotionPresenter.enterCheckInPage();
            } else {
                PromotionActivity.start(getContext(), this.promotionBundle, this.promotionSource);
            }
            return;

        }
    }

    @Override
    public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
    }

    public void followFaceBook() {
        if (DeviceInfo.isPackageEnabled(getContext(), "com.facebook.katana")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("fb://page/" + ExternalLinks.getFacebookPageId()));
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(intent);
                return;
            }
        }
        BrowserActivity.start(getContext(), ExternalLinks.getMediaUrl());
    }

    /**
     * EventBus calls this on the main thread for each posted Integer; the value itself is ignored,
     * and the unread count only drops by one, stopping at zero.
     */
    public void onEventMainThread(Integer hasNewNotification) {
        if (unreadNotificationCount > 0) unreadNotificationCount--;
    }

    /**
     * A new list is built on each call, so the feedback entry carries the hot-line count as it is
     * now; the other three entries get no count here.
     */
    public List<NamedCount> prepareMenuItems() {
        List<NamedCount> items = new ArrayList<>();
        NamedCount feedbackItem = new NamedCount(getString(R.string.feedback),
                R.drawable.me_icon_feedback);
        feedbackItem.count = unreadHotLineMsgCount;
        items.add(feedbackItem);
        items.add(new NamedCount(
                getString(R.string.follow_facebook), R.drawable.me_icon_facebook));
        items.add(new NamedCount(
                getString(R.string.setting), R.drawable.me_icon_setting));
        items.add(new NamedCount(
                getString(R.string.wemedia), R.drawable.me_icon_for_media));
        return items;
    }

    /**
     * Reports the no-picture mode three ways: to the statistics API, as a Flurry NoPicMode event
     * whose value is "true" or "false", and as a local log event.
     */
    public void sendPicModeStatistics(boolean mode) {
        ApiFactory.createStatisticsApi().setNoPicMode(mode);
        reportNoPicMode(mode);
        LogManager.getInstance().addLog(EventFactory.noPicModeEvent(mode));
    }

    public void setOfflineChannelListener(ChannelSelectDialog.OnChannelsSelectedListener listener) {
        this.offlineChannelListener = listener;
    }

    public void setPromotionParams(Bundle bundle, String source) {
        this.promotionBundle = bundle;
        this.promotionSource = source;
    }

    public void setUnReadHotLineMsgCount(int unReadMsgCount) {
        this.unreadHotLineMsgCount = unReadMsgCount;

        if (getView() != null) {
            getView().showLoading();
        }
    }

    /**
     * Returns this so the call can be chained.
     */
    public MainMenuPresenter setUnReadNotificationCount(int count) {
        this.unreadNotificationCount = count;
        return this;
    }

    public void setupMenuTopAction(View parent) {
        View msgView = parent.findViewById(R.id.middle_menu_message);
        msgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNotificationCenter();
            }
        });

        View bookmarkView = parent.findViewById(R.id.middle_menu_bookmark);
        bookmarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFavorites();
            }
        });

        View offlineView = parent.findViewById(R.id.middle_menu_offline);
        offlineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While NetworkManager reports offline, the dialog is skipped and the listener, if
                // set, receives an empty list instead of a selection.
                if (NetworkManager.getInstance().isOffline()) {
                    if (offlineChannelListener != null) {
                        offlineChannelListener.onChannelsSelected(Collections.<ChannelItem>emptyList());
                    }
                    return;
                }

                showOfflineDialog();
                // The new-tag tip is consumed once: the flag is cleared, and an IntPair with first
                // set to 3 is posted on the EventBus for other subscribers.
                if (TipsConfig.getInstance().isOfflineNewTag()) {
                    TipsConfig.getInstance().clearOfflineNewTag();
                    getView().showLoading();
                    IntPair eventType = new IntPair();
                    eventType.first = 3;
                    EventBus.getDefault().post(eventType);
                }
            }
        });
    }


    /**
     * Passes the current unread count under the "unread_msg" extra, so the opened screen gets the
     * number known here.
     */
    private void openNotificationCenter() {
        Intent intent = new Intent(getContext(), NotificationCenterActivity.class);
        intent.putExtra("unread_msg", unreadNotificationCount);
        getContext().startActivity(intent);
    }

    private void reportNoPicMode(boolean mode) {
        Map<String, String> event = new HashMap<>();
        event.put("value", String.valueOf(mode));
        FlurryAgent.logEvent("NoPicMode", event);
    }

    /**
     * Resets the hot-line unread count so the feedback entry loses its badge on the next rebuild,
     * then posts an IntPair with first set to 2 on the EventBus; no activity is started here.
     */
    private void sendFeedback() {
        getView().hideLoading();
        setUnReadHotLineMsgCount(0);
        unreadHotLineMsgCount = 0;

        IntPair eventType = new IntPair();
        eventType.first = 2;
        EventBus.getDefault().post(eventType);
    }

    /**
     * When isFirstEnterSettingDone reports true, the flag is set back to false before the settings
     * screen opens; otherwise it is left as it is.
     */
    private void openSetting() {
        if (AppSettings.getInstance().isFirstEnterSettingDone()) {
            AppSettings.getInstance().setFirstEnterSetting(false);
        }
        getContext().startActivity(new Intent(getContext(), SettingActivity.class));
    }

    private void openMediaPage() {
        // The first handler whose package name does not contain "belvalin" is chosen. If every
        // handler matches or none exist, the intent stays unrestricted and the system picks.
        final String mediaSite = "http://mp.brightpaper.example";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(mediaSite));
        List<ResolveInfo> othersList = getContext().getPackageManager().queryIntentActivities(intent, 0);
        String packageName = "";
        // Prefer the first handler that is not one of this app's own packages
        for (ResolveInfo info : othersList) {
            Log.e("", "### package  : " + info.activityInfo.packageName);
            if (!info.activityInfo.packageName.contains("belvalin")) {
                packageName = info.activityInfo.packageName;
                break;
            }
        }
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        // Throwable is caught so that a failure to start, such as no activity handling the URL, is
        // only printed and does not crash the menu click.
        try {
            getContext().startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The dialog's listener forwards the selected channels only if the network is available at the
     * moment of selection; otherwise it shows a no-network toast and discards the selection. Each
     * opening is logged both locally and to Flurry.
     */
    private void showOfflineDialog() {
        ChannelSelectDialog channelSelectDialog = new ChannelSelectDialog(getContext());
        channelSelectDialog.setListener(new ChannelSelectDialog.OnChannelsSelectedListener() {
            @Override
            public void onChannelsSelected(List<ChannelItem> channels) {
                if (DeviceInfo.isNetworkAvailable(getContext())) {
                    if (offlineChannelListener != null) {
                        offlineChannelListener.onChannelsSelected(channels);
                    }
                } else {
                    ToastUtils.showShortToast(getContext(), R.string.no_network);
                }
            }
        });
        channelSelectDialog.show();

        LogManager.getInstance().addLog(OfflineEvents.clickSideOffline());
        FlurryAgent.logEvent("click_side_offline");
    }

    private void openFavorites() {
        Intent intent = new Intent(getContext(), FavoriteNewsActivity.class);
        getContext().startActivity(intent);
    }
}
