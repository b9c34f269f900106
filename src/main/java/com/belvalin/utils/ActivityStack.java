package com.belvalin.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the live activities, oldest first. The base activities register themselves on
 * create and unregister on finish and destroy; screens opened from outside the app (a push, a
 * link) ask it whether MainActivity must be started when they close.
 */
public final class ActivityStack {

    private static final String MAIN_ACTIVITY = "com.belvalin.mvp.ui.main.MainActivity";

    private static final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    /**
     * Adds the activity on top. An activity already registered keeps its place.
     */
    public static void register(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void unregister(Activity activity) {
        activities.remove(activity);
    }

    public static int size() {
        return activities.size();
    }

    public static Activity get(int index) {
        return activities.get(index);
    }

    /**
     * The live list: callers may remove from it through its iterator.
     */
    public static List<Activity> getActivities() {
        return activities;
    }

    /**
     * The newest registered activity, or null when none is.
     */
    public static Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * True when no MainActivity is open, so closing the current screen would leave the app.
     */
    public static boolean needsMainActivity() {
        for (Activity activity : activities) {
            if (MAIN_ACTIVITY.equals(activity.getClass().getName()) && !activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the activity registered last is the only one open: nothing lies behind it.
     */
    public static boolean isLastActivity() {
        return activities.size() <= 1;
    }
}
