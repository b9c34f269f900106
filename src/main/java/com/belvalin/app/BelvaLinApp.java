package com.belvalin.app;

import android.app.Application;

import com.belvalin.news.NetworkMonitor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: the process-wide instance, its background executor and network monitor.
 */
public class BelvaLinApp extends Application {
    private static BelvaLinApp instance;

    /** True while the app has a visible activity: a push may then pop up over the top activity. */
    public static boolean appInBackground;

    private NetworkMonitor networkMonitor;
    private ExecutorService executor = Executors.newFixedThreadPool(2);

    public static BelvaLinApp getInstance() {
        return instance;
    }

    public static boolean isTestMode() {
        return false;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    public NetworkMonitor getDataManager() {
        return networkMonitor;
    }

    public Executor getThreadExecutor() {
        return executor;
    }

    /** Drops the queued background work; a new executor takes later work. */
    public void pauseExecutor() {
        executor.shutdownNow();
        executor = Executors.newFixedThreadPool(2);
    }
}
