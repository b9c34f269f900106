/*
 * Loads the statement text for MediaCooperationView from a local database query and a network
 * fetch, both started together. An empty cached value makes the view show loading, and a non-empty
 * one is shown at once. The network result goes to showStatement whenever the view is still
 * attached, and the view ignores empty text.
 */
package com.belvalin.mvp.ui.cooperation.presenter;

import android.text.TextUtils;

import com.belvalin.api.ApiFactory;
import com.belvalin.api.UserApi;
import com.belvalin.callback2.Callback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.cooperation.view.MediaCooperationView;
import com.belvalin.net.ApiError;
import com.belvalin.utils.DbTaskRunner;
import com.simple.database.callback.DbCallback;

public class CooperationPresenter extends BasePresenter<MediaCooperationView> {

    UserApi api = ApiFactory.createUserApi();

    public void loadStatement() {
        DbTaskRunner.queryStatement(new DbCallback<String>() {
            @Override public void onResult(String statement) {
                if (TextUtils.isEmpty(statement)) {
                    if (getView() != null) {
                        getView().showLoading();
                    }
                } else {
                    if (getView() != null) {
                        getView().showStatement(statement);
                    }
                }
            }
        });
        // Started right after the query without waiting for it; either callback may return first,
        // and the view keeps whichever non-empty text came last.
        api.fetchMediaStatement(new Callback<String>() {
            @Override public void onResult(ApiError error, String result) {
                if (getView() != null) {
                    getView().showStatement(result);
                }
            }
        });
    }
}
