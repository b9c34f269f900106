package com.belvalin.dialog.promotions;

import com.simple.mvp.BaseView;

/**
 * The account-choice dialog as PromBalancePresenter sees it: the outcome of moving the coin
 * balance to the chosen account.
 */
public interface PromBalanceView extends BaseView {

    void onWithdrawSuccess();

    void onWithdrawFailed();
}
