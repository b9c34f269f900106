/*
 * Debounces background sync setup: calls within 20 s of the last accepted one are dropped. An
 * accepted call posts a main-looper task that runs 5 s later, starts push if needed, ensures the
 * sync account and, from Lollipop on, schedules the QR job.
 */
package com.belvalin.quickread;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.push.PushScheduler;
import com.belvalin.quickread.sync.SyncAccountHelper;

public class QuickReadScheduler {

    private static long lastScheduleTime = -1;
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static final void scheduleSync() {
        // lastScheduleTime starts at -1, so the first call is never dropped.
        if (System.currentTimeMillis() - lastScheduleTime < 20 * 1000) {
            return;
        }
        lastScheduleTime = System.currentTimeMillis();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PushScheduler.startPushIfNeeded();
                SyncAccountHelper.ensureAccount(BelvaLinApp.getInstance());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    QRJobService.scheduleJob(BelvaLinApp.getInstance());
                }
            }
        }, 5000L);
    }

}
