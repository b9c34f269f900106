package com.belvalin.quickread.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvalin.analytics.model.ItemState;
import com.belvalin.push.lockscreen.LockScreenNewsPresenter;

import de.greenrobot.event.EventBus;

/**
 * Screen on sends a timer-style refresh broadcast. Screen off starts the lock-screen presenter.
 */
public class ScreenReceiver extends BroadcastReceiver {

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
        Intent intent = new Intent(QuickReadReceiver.AUTO_REFRESH_ACTION);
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
