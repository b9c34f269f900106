/*
 * Sends reports about articles and video errors to the article reaction API. It adds the reason
 * and an optional email to the record's extras and passes the outcome back through the caller's
 * callback.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.action;

import android.text.TextUtils;
import android.util.Log;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleReactionApi;
import com.belvalin.res.R;
import com.belvalin.utils.toast.ToastUtils;
import com.simple.mvp.BaseView;

public class ReportPresenter extends BasePresenter<BaseView> {

    private static ArticleReactionApi reportService = ApiFactory.createArticleReactionApi();

    public static void reportYoutubeVideoError(NewsItem item) {
        if (item != null && !TextUtils.isEmpty(item.newsId)) {
            Log.e("", "### report video error");
            // No callback is given, so the result of the video error report is ignored.
            reportService.reportVideoError(item, null);
        }
    }

    public void doReport(NewsReadRecord item, final BooleanCallback callback) {
        doReport(item, null, null, callback);
    }

    public void doReport(NewsReadRecord item, String reportType, String email, final BooleanCallback callback) {
        // Without a network only a toast is shown, and the callback is never called.
        if (!hasNetwork()) {
            ToastUtils.showShortToast(getContext(), R.string.no_network);
            return;
        }
        // The reason is stored even when null, as it is for the two-argument overload; the email
        // key is added only for a non-empty value.
        item.extras.putString("reason", reportType);
        if (!TextUtils.isEmpty(email)) {
            item.extras.putString("email", email);
        }
        reportService.reportArticle(item, new BooleanCallback() {
            @Override
            public void onResult(ApiError error, Boolean success) {
                if (callback != null) {
                    // The caller receives false for a null result, and the error goes to
                    // handleError only after the callback returns.
                    callback.onResult(error, success != null ? success : false);
                }
                handleError(error);
            }
        });
    }
}
