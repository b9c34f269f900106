/*
 * Base platform fragment with a fixed view path. onCreateView, which subclasses cannot override,
 * inflates getLayoutId through inflateView, wraps the root in a ViewFinder, then calls initViews
 * and initData. findView works only after that point. Image requests are released when the view is
 * destroyed, and the fragment goes to EventBusRegistry.watch after onDestroy.
 */
package com.belvalin.mvp.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.image.ImageRequestCleaner;
import com.belvalin.utils.LocaleUtils;
import com.belvalin.utils.leakcanary.EventBusRegistry;
import com.belvalin.utils.toast.ViewFinder;

public abstract class BaseFragment extends Fragment {

    protected ViewGroup rootView;

    ViewFinder viewHolder;

    protected abstract int getLayoutId();

    protected void initData() {
    }

    protected <T extends View> T findView(int resId) {
        return (T) viewHolder.findView(resId);
    }

    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected abstract void initViews();

    /**
     * getString throws when the fragment is not attached, so the application's resources are used
     * instead.
     */
    protected String getStringSafe(int resId) {
        if (isAdded()) {
            return getString(resId);
        } else {
            return BelvaLinApp.getInstance().getString(resId);
        }
    }

    protected final void updateLocale() {
        String language = LanguageManager.getInstance().getLanguage(getContext());
        LocaleUtils.setLocale(getActivity(), language);
    }

    /**
     * Returns the host activity, which is null once the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    public boolean isActivityFinishing() {
        return (getActivity() != null && getActivity().isFinishing());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root must be a ViewGroup, or this cast fails.
        rootView = (ViewGroup) inflateView(inflater, container);
        viewHolder = new ViewFinder(rootView);

        initViews();
        initData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        ImageRequestCleaner.release(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusRegistry.watch(this);
    }
}
