/*
 * Tracks whether any activity of the app is resumed and tells registered listeners when the app
 * enters or leaves the foreground. It registers itself once for activity lifecycle callbacks. A
 * resume switches to foreground at once, but a pause only schedules a check on the main thread 500
 * ms later. Because of that delay, moving from one activity to the next does not look like leaving
 * the app. The paused and foreground flags are shared between the lifecycle callbacks and that
 * delayed check.
 */
package com.belvalin.analytics.background;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Can be used to detect when there are no more visible activities.
 */
public class BackgroundTracker implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "com.belvalin.n.f.a";

    private static BackgroundTracker instance;

    private boolean foreground = false, paused = true;

    private Handler handler = new Handler(Looper.getMainLooper());

    private List<BackgroundListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Runs 500 ms after a pause. If no resume came in between, paused is still true, so the app is
     * reported as backgrounded once; foreground then stays false until the next resume.
     */
    private Runnable backgroundCheck = new Runnable() {
        @Override
        public void run() {
            if (foreground && paused) {
                foreground = false;
                Log.i(TAG, "went background");
                for (BackgroundListener l : listeners) {
                    // Each listener call is wrapped on its own, so one exception does not stop the
                    // others from being called.
                    try {
                        l.onBackground();
                    } catch (Exception e) {
                        Log.e(TAG, "Listener threw exception!", e);
                    }
                }
            } else {
                Log.i(TAG, "still isForeground");
            }
        }
    };

    /**
     * Only init assigns the instance, so this throws until init has run once.
     */
    public static BackgroundTracker getInstance() {
        if (instance == null) {
            throw new IllegalStateException("BackGroundTracker is not initialised - invoke at " +
                    "least once with parameterised init/get");
        } else {
            return instance;
        }
    }

    public static BackgroundTracker init(Application application) {
        if (instance == null) {
            instance = new BackgroundTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(BackgroundListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public void runDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Removes every pending post on the shared handler, including a scheduled background check, so
     * a pause followed by this call produces no onBackground.
     */
    public void cancelPending() {
        handler.removeCallbacksAndMessages(null);
    }

    public void removeListener(BackgroundListener listener) {
        if (listener != null) listeners.remove(listener);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        // Only the latest pause counts: an earlier pending check is dropped before a new one is
        // scheduled.
        if (backgroundCheck != null) handler.removeCallbacks(backgroundCheck);
        handler.postDelayed(backgroundCheck, 500);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;

        // Cancelling the check here is what absorbs activity switches: A pauses, B resumes 200 ms
        // later, the check never runs and listeners hear nothing.
        if (backgroundCheck != null) handler.removeCallbacks(backgroundCheck);

        if (wasBackground) {
            Log.i(TAG, "went isForeground");
            for (BackgroundListener l : listeners) {
                try {
                    l.onForeground();
                } catch (Exception e) {
                    Log.e(TAG, "Listener threw exception!", e);
                }
            }
        } else {
            Log.i(TAG, "still isForeground");
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
}
