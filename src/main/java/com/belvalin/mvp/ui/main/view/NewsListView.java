/*
 * View contract for refreshing a news list and toggling its empty state.
 */
package com.belvalin.mvp.ui.main.view;

import com.simple.mvp.BaseView;

public interface NewsListView extends BaseView {
    void refresh();
    void showEmpty();
    void hideEmpty();
}
