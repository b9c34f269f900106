/*
 * Runs the quick-read notification as a foreground service. Every start reloads the current news
 * and, 1200 ms later, puts the service in the foreground with the notifier's notification under a
 * fixed id. onDestroy stops foreground, releases the notifier and drops pending posts. The
 * foreground methods are looked up by reflection in onCreate; if that fails, setForeground is used
 * and the notification is posted or cancelled by hand.
 */
package com.belvalin.quickread;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public class QuickReadService extends Service {

    private static final Class<?>[] SET_FOREGROUND_SIG = {Boolean.TYPE};
    private static final Class<?>[] START_FOREGROUND_SIG = {Integer.TYPE, Notification.class};
    private static final Class<?>[] STOP_FOREGROUND_SIG = {Boolean.TYPE};
    private Handler handler;
    private Method setForegroundMethod;
    private Method startForegroundMethod;
    private Method stopForegroundMethod;
    /**
     * Argument arrays are reused across calls; lifecycle callbacks and the main-looper handler
     * both run on the main thread, so calls do not overlap.
     */
    private Object[] singleArgs = new Object[1];
    private Object[] startArgs = new Object[2];
    private Object[] stopArgs = new Object[1];

    public QuickReadService() {
        handler = new Handler(Looper.getMainLooper());
    }

    void startForegroundDelayed() {
        QuickReadNotifier.getInstance().reloadCurrentNews();
        // Uses the same id, 286361702, that onDestroy passes to stopForegroundCompat.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startForegroundCompat(286361702, QuickReadNotifier.getInstance()
                        .createForegroundNotification());
            }
        }, 1200);
    }

    /**
     * stopForeground(true) also removes the notification. The fallback cancels it by id and then
     * calls setForeground(false).
     */
    void stopForegroundCompat(int cId) {
        if (stopForegroundMethod != null) {
            stopArgs[0] = Boolean.valueOf(true);
            invokeMethod(stopForegroundMethod, stopArgs);
        } else {
            QuickReadNotifier.getInstance().getNotificationManager().cancel(cId);
            singleArgs[0] = Boolean.valueOf(false);
            invokeMethod(setForegroundMethod, singleArgs);
        }
    }

    void startForegroundCompat(int cId, Notification notification) {
        if (startForegroundMethod != null) {
            startArgs[0] = Integer.valueOf(cId);
            startArgs[1] = notification;
            invokeMethod(startForegroundMethod, startArgs);
        } else {

            singleArgs[0] = Boolean.valueOf(true);
            invokeMethod(setForegroundMethod, singleArgs);
            QuickReadNotifier.getInstance().getNotificationManager().notify(cId, notification);
        }
    }

    /**
     * Reflection failures are only logged, so a failed start or stop leaves the service running
     * without an error reaching the caller.
     */
    void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (Exception ex) {
            Log.w("QuickReadService", "Unable to invoke method", ex);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // getMethod finds public methods, including inherited ones, so Service's own
        // startForeground and stopForeground are resolved.
        try {
            startForegroundMethod = getClass().getMethod("startForeground", START_FOREGROUND_SIG);
            stopForegroundMethod = getClass().getMethod("stopForeground", STOP_FOREGROUND_SIG);
        } catch (Throwable t) {
            // Running on an older platform
            startForegroundMethod = stopForegroundMethod = null;
            try {
                setForegroundMethod = getClass().getMethod("setForeground", SET_FOREGROUND_SIG);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        stopForegroundCompat(286361702);
        QuickReadNotifier.getInstance().release();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart(Intent intent, int counter) {
        startForegroundDelayed();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundDelayed();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // startForegroundDelayed again.
        return START_STICKY;
    }
}
