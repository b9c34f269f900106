/*
 * Callbacks PartnerShipPresenter uses to report loading and the submission outcome.
 */
package com.belvalin.mvp.ui.cooperation.view;

import com.simple.mvp.BaseView;

public interface PartnershipView extends BaseView {

    void showLoading();

    void onSendSuccess();

    void onTabSwitched();

}
