package com.belvalin.mvp.ui.newsdetail;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open article pages (detail and gallery screens), oldest first. Kept apart from
 * com.belvalin.utils.ActivityStack, which holds every activity: the detail screens count and
 * prune only their own kind, so that opening article after article never finishes the main
 * screen.
 */
public final class ActivityStack {

    private static final List<Activity> pages = new ArrayList<>();

    private ActivityStack() {
    }

    public static void add(Activity activity) {
        if (activity != null && !pages.contains(activity)) {
            pages.add(activity);
        }
    }

    public static void remove(Activity activity) {
        pages.remove(activity);
    }

    public static int size() {
        return pages.size();
    }

    public static Activity get(int index) {
        return pages.get(index);
    }
}
