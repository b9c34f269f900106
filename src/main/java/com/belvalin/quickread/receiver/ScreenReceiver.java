package com.belvalin.quickread.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belvalin.analytics.model.ItemState;
import com.belvalin.push.lockscreen.LockScreenNewsPresenter;

import de.greenrobot.event.EventBus;

/**
 * Screen on sends a timer-style refresh broadcast. Screen off starts the lock-screen presenter.
 * Screen on/off reach only receivers registered at run time: register() does that once.
 */
public class ScreenReceiver extends BroadcastReceiver {

    private static ScreenReceiver registered;

    /** Registers one receiver for the process (on the application context); later calls do nothing. */
    public static synchronized void register(Context context) {
        if (registered != null) {
            return;
        }
        registered = new ScreenReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.getApplicationContext().registerReceiver(registered, filter);
    }

    private LockScreenNewsPresenter lockScreen;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            startRefresh(context);

        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            startLockScreen();
        }
    }

    private void startRefresh(Context context) {
        Intent intent = new Intent(QuickReadReceiver.AUTO_REFRESH_ACTION).setPackage(context.getPackageName());
        // Makes handleScheduledTask label the refresh src_on_refresh, since no source extra is
        // set.
        intent.putExtra("screen_on", true);
        context.sendBroadcast(intent);

        EventBus.getDefault().post(new ItemState(5));
    }

    private void startLockScreen() {
        // One presenter per receiver instance, reused on later screen-off events.
        if (lockScreen == null) {
            lockScreen = new LockScreenNewsPresenter();
        }
        lockScreen.start();
    }
}
