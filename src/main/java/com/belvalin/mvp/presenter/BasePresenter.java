/*
 * Base for presenters: it takes a network monitor from the application at construction, builds a
 * toast delegate on the application context at each attach, and frees image requests tied to the
 * presenter before detaching. Toast helpers and error handling go through the delegate and do
 * nothing until attach has set it.
 */
package com.belvalin.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.image.ImageRequestCleaner;
import com.belvalin.net.ApiError;
import com.belvalin.news.NetworkMonitor;
import com.belvalin.utils.toast.ToastUtils;
import com.simple.mvp.BaseView;
import com.simple.mvp.MvpPresenter;

public abstract class BasePresenter<T extends BaseView> extends MvpPresenter<T> {
    /**
     * Wraps toast calls so a null context shows nothing; text messages and warnings use the long
     * duration, plain resources the short one.
     */
    public static class ToastDelegate {
        Context context;

        public ToastDelegate(Context ctx) {
            context = ctx;
        }

        protected void showRes(int resId) {
            if (context != null) ToastUtils.showShortToast(context, resId);
        }

        protected void showText(String msg) {
            if (context != null) ToastUtils.showLongToast(context, msg);
        }

        protected void showWarning(int res) {
            if (context != null) ToastUtils.showLongToast(context, res);
        }
    }

    protected ToastDelegate toast;
    protected NetworkMonitor networkMonitor;

    public BasePresenter() {
        networkMonitor = BelvaLinApp.getInstance().getDataManager();
    }

    protected void showToastRes(int resId) {
        if (toast != null) toast.showRes(resId);
    }

    /**
     * Null errors, codes 403 and 20005, and errors with an empty message show nothing; any other
     * message is shown as a long toast.
     */
    protected void handleError(ApiError error) {
        if (error == null) return;
        if (error.code == 403 || error.code == 20005) return;
        if (!TextUtils.isEmpty(error.message)) {
            showToastMessage(error.message);
        }
    }

    protected void showToastMessage(String msg) {
        if (toast != null) toast.showText(msg);
    }

    protected boolean isTrueValue(Boolean obj) {
        return obj != null && obj;
    }

    @Override
    public void attach(Context ctx, T view) {
        super.attach(ctx, view);
        // Each attach replaces the delegate. It keeps the application context, so a detached
        // presenter does not hold its screen.
        setToastImpl(new ToastDelegate(ctx == null ? null : ctx.getApplicationContext()));
    }

    protected void showWarningRes(int res) {
        if (toast != null) toast.showWarning(res);
    }

    @Override
    public void detach() {
        // Image requests are released before super.detach runs.
        ImageRequestCleaner.release(this);
        super.detach();
    }

    /**
     * Without a monitor the presenter counts as online.
     */
    public boolean hasNetwork() {
        if (networkMonitor != null) {
            return networkMonitor.isOnline();
        }
        return true;
    }

    public void setToastImpl(ToastDelegate delegate) {
        this.toast = delegate;
    }
}
