package com.belvalin.mvp.ui.image;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.simple.mvp.MvpPresenter;

/**
 * Cancels the image loads still pending for the image views of a screen that is going away (an
 * activity, a fragment, a view, or the view of a presenter), so that no loaded bitmap is handed
 * to a dead view.
 */
public final class ImageRequestCleaner {

    private ImageRequestCleaner() {
    }

    public static void release(Object owner) {
        if (owner instanceof MvpPresenter) {
            owner = ((MvpPresenter<?>) owner).getView();
        }
        View root = null;
        if (owner instanceof Activity) {
            root = ((Activity) owner).getWindow().peekDecorView();
        } else if (owner instanceof Fragment) {
            root = ((Fragment) owner).getView();
        } else if (owner instanceof View) {
            root = (View) owner;
        }
        if (root != null && ImageLoader.getInstance().isInited()) {
            cancel(root);
        }
    }

    private static void cancel(View view) {
        if (view instanceof ImageView) {
            ImageLoader.getInstance().cancelDisplayTask((ImageView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                cancel(group.getChildAt(i));
            }
        }
    }
}
