/*
 * Turns a CooperationInfo into one text line and submits it with the email through FeedbackApi.
 * Complaints and partnership requests use different endpoints. Each submission first shows loading
 * on the view. It then reports onSendSuccess only when the callback result is Boolean true, and
 * onTabSwitched for false, null or an error.
 */
package com.belvalin.mvp.ui.cooperation.presenter;

import android.text.TextUtils;

import com.belvalin.api.ApiFactory;
import com.belvalin.api.FeedbackApi;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.cooperation.view.PartnershipView;
import com.belvalin.mvp.ui.cooperation.model.CooperationInfo;
import com.belvalin.net.ApiError;

public class PartnerShipPresenter extends BasePresenter<PartnershipView> {

    FeedbackApi api = ApiFactory.createFeedbackApi();

    /**
     * Example: website "a.com", whatsapp "" and phone "123" give "website:a.com,phone:123"; the
     * website is always written, and the optional fields only when non-empty.
     */
    private String buildContent(CooperationInfo info) {
        StringBuilder content = new StringBuilder();
        content.append("website:")
                .append(info.website);

        if (!TextUtils.isEmpty(info.whatsapp)) {
            content.append(",whatsapp:")
                    .append(info.whatsapp);
        }

        if (!TextUtils.isEmpty(info.phone)) {
            content.append(",phone:")
                    .append(info.phone);
        }

        return content.toString();
    }

    public void commitIssuesInfo(CooperationInfo info) {

        if (getView() != null) {
            getView().showLoading();
        }

        api.submitMediaFeedback(buildContent(info), info.email, new BooleanCallback() {
            @Override
            public void onResult(ApiError error, Boolean result) {
                if (getView() == null) {
                    return;
                }
                // A null result counts as failure, and the ApiError itself is not read here.
                if (result != null && result) {
                    getView().onSendSuccess();
                } else {
                    getView().onTabSwitched();
                }
            }
        });
    }

    /**
     * Same flow as commitIssuesInfo, but it posts to the cooperation endpoint instead of the
     * feedback one.
     */
    public void commitMediaInfo(CooperationInfo info) {

        if (getView() != null) {
            getView().showLoading();
        }

        api.submitMediaCooperation(buildContent(info), info.email, new BooleanCallback() {
            @Override
            public void onResult(ApiError error, Boolean result) {
                if (getView() == null) {
                    return;
                }
                if (result != null && result) {
                    getView().onSendSuccess();
                } else {
                    getView().onTabSwitched();
                }
            }
        });
    }
}
