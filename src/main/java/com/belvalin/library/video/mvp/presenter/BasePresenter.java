package com.belvalin.library.video.mvp.presenter;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Presenter bound to one view from construction. The view is held weakly and counts as attached
 * while it exists and, for an activity, until it is finishing.
 */
public class BasePresenter<V> {

    private final WeakReference<V> viewRef;

    public BasePresenter(V view) {
        viewRef = new WeakReference<>(view);
    }

    public V getView() {
        return viewRef.get();
    }

    public boolean isViewAttached() {
        V view = viewRef.get();
        if (view instanceof Activity) {
            return !((Activity) view).isFinishing();
        }
        return view != null;
    }
}
