/*
 * Reacts to connectivity changes forwarded by NetworkMonitor. When the network comes back, it
 * broadcasts the change. If a language is set, test mode is off and the user is registered, it
 * restarts the push service and resends queued offline data after a one-second delay, then
 * refreshes the clock and network caches and posts a restored event. When the network drops, it
 * pushes cached news. Changes within three seconds of the last recorded one are skipped.
 */
package com.belvalin.news;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.analytics.LogManager;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.analytics.model.BundleCommand;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.comments.presenter.CommentNetPresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.action.OfflineFavoritePresenter;
import com.belvalin.mvp.ui.newsdetail.tracking.NewsSyncManager;
import com.belvalin.mvp.ui.promotion.bridge.PromotionJsBridge;
import com.belvalin.mvp.ui.push.PushScheduler;
import com.belvalin.push.common.PushRegistrar;
import com.belvalin.utils.DeviceInfo;

import de.greenrobot.event.EventBus;

/**
 * 网络变更时处理离线任务
 */
public class NetworkChangeHandler extends NetworkMonitor {
    // 上次网络改变的时间点
    private long lastNetChangeTime;
    private OfflineFavoritePresenter offlineFavoritePresenter;

    public NetworkChangeHandler(Context context) {
        super(context);
        offlineFavoritePresenter = new OfflineFavoritePresenter();
    }

    /**
     * 网络恢复后重新发送离线数据
     */
    private void syncOfflineData() {
        LogManager.getInstance().scheduleUpload();
        CommentNetPresenter.reSendCommentDrafts();
        offlineFavoritePresenter.reSendFavoriteDraft();

        NewsSyncManager.getInstance().scheduleNewsSync();
        NewsSyncManager.getInstance().schedulePushSync();
    }

    /**
     * 若之前处于离线状态，通过 EventBus 通知网络已恢复
     */
    private void notifyNetworkRestored() {
        if (PromotionJsBridge.isNetworkOffline) {
            EventBus.getDefault().post(BundleCommand.ofType7());
            PromotionJsBridge.isNetworkOffline = false;
        }
    }

    /**
     * 发送时钟刷新广播
     */
    private void sendClockRefresh() {
        Intent intent = new Intent("clock.refresh.action");
        intent.putExtra("source", "net_avl_refresh");
        context.sendBroadcast(intent);
    }

    private void sendNetChangeBroadcast() {
        context.sendBroadcast(new Intent("net.change.action"));
    }

    @Override
    protected void onNetworkChanged(Context context, Intent intent) {
        Log.d("", "### 网络切换 : " + networkType);
        // For example, an event 2000 ms after the last recorded one is skipped but still moves the
        // timestamp, so a burst of quick changes keeps being skipped. The early returns below
        // leave the timestamp unchanged.
        boolean needHandle = System.currentTimeMillis() - lastNetChangeTime > 3000;

        // 网络可用
        if (isOnline() && needHandle) {
            // 网络变化广播
            sendNetChangeBroadcast();

            // 语言没有选择放弃
            String language = LanguageManager.getInstance().getLanguage(context);
            if (TextUtils.isEmpty(language))
                return;
            // 测试模式跳过
            if (BelvaLinApp.isTestMode())
                return;

            // 未注册时只加载频道
            if (!DeviceUserStore.getInstance().isRegistered()) {
                NewsCategoryLoader.fetchCategories(null);
                return;
            }

            // Posted to the main looper with a 1000 ms delay, so the push start and the offline
            // resend run after this method has returned.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    PushRegistrar.startPushService(BelvaLinApp.getInstance(), "NetMonitor");
                    syncOfflineData();
                }
            }, 1000);

            sendClockRefresh();
            DeviceInfo.clearCachedNetworkInfo();
            // Posts the restored event only when the offline flag was set, and clears the flag so
            // the event fires once per outage.
            notifyNetworkRestored();
        } else if (!isOnline() && needHandle) {
            // 网络断开
            PushScheduler.pushCachedNews();
        }

        lastNetChangeTime = System.currentTimeMillis();
    }
}
