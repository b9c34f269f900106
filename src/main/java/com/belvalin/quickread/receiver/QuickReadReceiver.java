/*
 * Routes three quick-read broadcasts. A manual refresh refreshes QuickReadNotifier at once, a
 * timer refresh runs after a random delay under three minutes, and a dismissal starts the
 * notifier's service. Timer and dismissal work are skipped when there is no network. The delayed
 * task checks NotifyPrefs.shouldRefresh, picks a refresh source from the intent extras, and
 * schedules the next push pull whenever that check passes.
 */
package com.belvalin.quickread.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.QuickReadConfig;
import com.belvalin.mvp.ui.push.PushScheduler;
import com.belvalin.quickread.NotifyPrefs;
import com.belvalin.quickread.QuickReadNotifier;
import com.belvalin.utils.DeviceInfo;

import java.util.Random;

public class QuickReadReceiver extends BroadcastReceiver {

    public final static String AUTO_REFRESH_ACTION = "clock.refresh.action";
    public static final String NOTIFY_DISMISS_ACTION = "notify.dissmiss.action";
    /**
     * The package name is appended, so this action differs for each installed package.
     */
    public static final String MANUAL_REFRESH_ACTION = "refresh.action" + BelvaLinApp.getInstance().getPackageName();
    private static final int DELAY_MILLIS = 3 * 60 * 1000;  // min * s * ms

    /**
     * Static, so the random source and the main-looper handler are created once and shared by
     * every receiver instance.
     */
    private static Random sRandom;
    private static Handler sHandler;

    private void handleScheduledTask(Intent intent) {
        if (!NotifyPrefs.getInstance().shouldRefresh()) {
            Log.e("", "### quick read 间隔没有超过指定时间, return");
            return;
        }

        if (QuickReadConfig.getInstance().isShowQuickRead()) {
            boolean screenOn = intent.getBooleanExtra("screen_on", false);
            String source = intent.getStringExtra("source");

            // The source falls back by screen state: screen_on true, as ScreenReceiver sends,
            // gives src_on_refresh; otherwise it is timer_refresh.
            if (TextUtils.isEmpty(source)) {
                source = screenOn
                        ? "src_on_refresh"
                        : "timer_refresh";
            }
            QuickReadNotifier.getInstance().requestRefresh(source);
        }
        // Runs whenever shouldRefresh passed, even when quick read is turned off.
        PushScheduler.scheduleDelayedPull();
    }

    // 延迟 3 min 内随机执行
    private void handleTimerRefresh(final Intent intent) {
        if (sRandom == null) {
            sRandom = new Random();
        }

        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }

        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleScheduledTask(intent);
            }
        }, sRandom.nextInt(DELAY_MILLIS));
    }


    @Override
    public void onReceive(Context context, final Intent intent) {
        final BelvaLinApp app = BelvaLinApp.getInstance();

        if (intent.getAction().equals(MANUAL_REFRESH_ACTION)) {
            QuickReadNotifier.getInstance().refresh("click_refresh");

        } else if (intent.getAction().equals(AUTO_REFRESH_ACTION)) {
            if (!DeviceInfo.isNetworkAvailable(app)) {
                return;
            }
            handleTimerRefresh(intent);

        } else if (intent.getAction().equals(NOTIFY_DISMISS_ACTION)) {
            if (app == null) {
                return;
            }

            if (!DeviceInfo.isNetworkAvailable(app)) {
                return;
            }
            QuickReadNotifier.getInstance().startService();
        }

    }

}
