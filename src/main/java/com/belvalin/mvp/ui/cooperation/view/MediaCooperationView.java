/*
 * Callbacks CooperationPresenter uses to show loading and the statement text.
 */
package com.belvalin.mvp.ui.cooperation.view;

import com.simple.mvp.BaseView;

public interface MediaCooperationView extends BaseView {
    void showStatement(String statement);

    void showLoading();
}
