package com.belvalin.alive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bratadex.marsdaemon.RestartCounter;

/**
 * Keep-alive service for push delivery, started at boot and from the main screen. It asks the
 * system to recreate it after the process is killed (START_STICKY) until the daemon's restart
 * budget (RestartCounter) is spent; quitting the app from the main screen resets the budget.
 */
public class GcmNannyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (RestartCounter.shouldNotRestart(this)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
