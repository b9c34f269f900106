/*
 * View contract letting a presenter show and hide a loading indicator.
 */
package com.belvalin.mvp.ui.main.view;

import com.simple.mvp.BaseView;

public interface MainPageView extends BaseView {
    void showLoading();
    void hideLoading();
}
