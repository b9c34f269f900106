package com.belvalin.mvp.ui.promotion.share;

import com.simple.mvp.BaseView;

import java.util.List;

/**
 * The contacts picker of the SMS invite, fed by SmsSharePresenter.
 */
public interface SmsShareView extends BaseView {

    void showContacts(List<NDContact> contacts);
}
