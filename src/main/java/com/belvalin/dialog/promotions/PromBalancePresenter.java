/*
 * Drives the withdrawal choice for a PromBalanceView and holds the balance rules the dialog uses.
 * submit shows a progress dialog, sends the chosen account to PromotionApi and reports success or
 * failure to the view if it is still attached. The static helpers read revenue and coins from a
 * balance JSON and compare the two accounts.
 */
package com.belvalin.dialog.promotions;

import android.app.ProgressDialog;

import com.belvalin.callback2.BooleanCallback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.net.ApiError;
import com.belvalin.api.PromotionApi;

import org.json.JSONObject;

public class PromBalancePresenter extends BasePresenter<PromBalanceView> {

    PromotionApi balanceApi = new PromotionApi();

    ProgressDialog progressDialog;

    @Override
    public void detach() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.detach();
    }

    public void submit(final boolean fbAccount) {
        // Does nothing after detach, since the progress dialog needs a context.
        if (!isAttached()) {
            return;
        }
        // Closes any earlier progress dialog, so repeated taps leave only one open.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.show();

        balanceApi.syncUserPrefer(fbAccount ? "fb" : "device",
                new BooleanCallback() {
                    @Override
                    public void onResult(ApiError error, Boolean result) {
                        progressDialog.dismiss();
                        if (getView() != null) {
                            // A null or false result counts as failure. The error object is never
                            // read.
                            if (result != null && result) {
                                getView().onWithdrawSuccess();
                            } else {
                                getView().onWithdrawFailed();
                            }
                        }
                    }
                });
    }

    public static boolean isFbAccountRichMore(float fbRevenue, float fbCoins, float deviceRevenue, float deviceCoins) {
        // Coins count as cash at 250 per unit, so 2 revenue and 500 coins make 4.
        float fbTotalCash = fbRevenue + fbCoins / 250;
        float deviceTotalCash = deviceRevenue + deviceCoins / 250;
        if (fbTotalCash == deviceTotalCash) {
            return true;
        }
        // A tie favours Facebook. Otherwise Facebook must lead by at least 0.001, and any smaller
        // lead returns false.
        if (fbTotalCash - deviceTotalCash >= 0.001f) {
            return true;
        }
        return false;
    }

    public static boolean shouldShowAccountDialog(JSONObject balance) {
        if (balance == null) {
            return false;
        }
        float deviceRevenue = optValue(balance, "device", "revenue");
        // Coins are truncated, so 0.5 coins count as 0. Revenue 30 with 0.5 coins returns false,
        // while revenue 60 or any whole nonzero coin count returns true.
        int deviceCoins = (int) optValue(balance, "device", "coins");
        if (deviceRevenue == 0 && deviceCoins == 0) {
            return false;//zero balances not displayed
        } else {
            if (deviceRevenue > 50 || deviceCoins != 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static float optValue(JSONObject balance, String account, String keyword) {
        JSONObject accountJson = balance.optJSONObject(account);
        if (accountJson != null) {
            // A missing account object, a missing key or a non-numeric value gives 0.
            return (float) accountJson.optDouble(keyword, 0);
        }
        return 0;
    }

}
