/*
 * Wraps a root view and looks up its children by id, casting each result to the caller's type
 * without checking.
 */
package com.belvalin.utils.toast;

import android.view.View;

/**
 * <pre> 加强View的查找 </pre>
 */
public final class ViewFinder {
    /**
     * 根View
     */
    public View rootView;

    public ViewFinder(View rootView) {
        this.rootView = rootView;

    }

    /**
     * <p>通过id找到View</p>
     */
    @SuppressWarnings("unchecked")
    public <T> T findView(int id) {
        // A wrong T shows up as a ClassCastException at the caller's assignment; a null root
        // throws NullPointerException.
        if (rootView != null) {
            return (T) rootView.findViewById(id);
        } else {
            throw new NullPointerException("在 " + getClass().getName()
                    + " 实例中 mRootView 为空!!!! ");
        }

    }
}
