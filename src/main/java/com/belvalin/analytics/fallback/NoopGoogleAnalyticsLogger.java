/*
 * A bundle tracker that sends nothing and only writes the event name and bundle to the error log.
 */
package com.belvalin.analytics.fallback;

import android.os.Bundle;
import android.util.Log;

import com.belvalin.callback.EventBundleTracker;

public class NoopGoogleAnalyticsLogger implements EventBundleTracker {

    /**
     * Volatile so the double-checked getInstance never hands out a partly built object.
     */
    private static volatile NoopGoogleAnalyticsLogger instance;

    private NoopGoogleAnalyticsLogger() {

    }

    public static NoopGoogleAnalyticsLogger getInstance() {
        if (instance == null) {
            synchronized (NoopGoogleAnalyticsLogger.class) {
                // The second check inside the lock stops two threads from each creating an
                // instance.
                if (instance == null) {
                    instance = new NoopGoogleAnalyticsLogger();
                }
            }
        }
        return instance;
    }

    @Override
    public void trackBundleEvent(String eventName, Bundle eventBundle) {
        Log.e("", "#### DefaultGoogleAnalyticsApi " + " log name : " + eventName + ", params : " + eventBundle);
    }
}
