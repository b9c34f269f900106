/*
 * Base for tasks that hold their NewsDetailActivity only weakly, so pending work does not keep the
 * activity alive; subclasses must null-check activityRef.get().
 */
package com.belvalin.mvp.ui.newsdetail.summary;

import android.os.AsyncTask;

import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;

import java.lang.ref.WeakReference;

/**
 * this class manage the activity reference with weak reference.
 */
public abstract class WeakActivityTask<R> extends AsyncTask<Void, Void, R>{

    protected WeakReference<NewsDetailActivity> activityRef;

    public WeakActivityTask(NewsDetailActivity activity) {
        activityRef = new WeakReference<NewsDetailActivity>(activity);
    }

}
