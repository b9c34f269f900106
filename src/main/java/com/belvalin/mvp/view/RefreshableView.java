/*
 * View contract with callbacks for the start and end of a refresh.
 */
package com.belvalin.mvp.view;

import com.simple.mvp.BaseView;

public interface RefreshableView extends BaseView {
    void onRefreshStart();

    void onRefreshComplete();
}
