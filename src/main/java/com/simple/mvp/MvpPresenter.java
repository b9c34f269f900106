/*
 * Base presenter that holds the context strongly and the view through a weak reference; attach
 * sets both and detach clears both. Between those calls, getView can still return null once the
 * view has been garbage collected.
 */
package com.simple.mvp;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Base of the presenters: holds the context and, weakly, the view between attach and detach.
 */
public abstract class MvpPresenter<T extends BaseView> {
    private Context context;
    private WeakReference<T> viewRef;

    public void attach(Context context, T view) {
        this.context = context;
        // A null view stores no reference, so isAttached then reports false.
        this.viewRef = view == null ? null : new WeakReference<>(view);
    }

    public void detach() {
        context = null;
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    public T getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public Context getContext() {
        return context;
    }

    public boolean isAttached() {
        return getView() != null;
    }

    public boolean isViewAttached() {
        return isAttached();
    }

    public String getString(int resId) {
        return context == null ? "" : context.getString(resId);
    }
}
