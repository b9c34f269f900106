/*
 * Loads notification pages for the notification center and hands them to the attached view. Each
 * public fetch or load method funnels into requestNotifications, which picks the unread or
 * full-list API call and passes along a direction. Results for "next" replace the view's list
 * through showNotifications, and results for "prev" are appended through showMoreNotifications.
 * The view is given a null list when there is no network or no cursor, so it must accept null.
 */
package com.belvalin.mvp.ui.notificationcenter.presenter;

import android.text.TextUtils;

import com.belvalin.beans.ListEntry;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.callback2.Callback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.notificationcenter.view.NotificationCenterView;
import com.belvalin.net.ApiError;
import com.belvalin.api.NotificationApi;
import com.belvalin.res.R;

import java.util.List;

public class NotificationCenterPresenter extends BasePresenter<NotificationCenterView> {

    NotificationApi notificationApi = new NotificationApi();

    /**
     * The result is dropped if the view has gone. Any direction other than "next" is treated as a
     * load-more.
     */
    private void dispatchResult(final String direction, final List<ListEntry> result) {
        if (getView() == null) return;
        if (direction.equals("next")) {
            getView().showNotifications(result);
        } else {
            getView().showMoreNotifications(result);
        }
    }

    private void requestNotifications(boolean unreadOnly, final String direction, String cursor) {
        // Offline still reports null to the view before the toast, so the view gets an answer on
        // this path too.
        if (!hasNetwork()) {
            dispatchResult(direction, null);
            showToastRes(R.string.no_network);
            return;
        }
        Callback<List<ListEntry>> callback = new Callback<List<ListEntry>>() {
            @Override
            public void onResult(ApiError error, List<ListEntry> result) {
                // The ApiError is not inspected; the view gets the result exactly as delivered.
                dispatchResult(direction, result);
            }
        };
        if (unreadOnly) {
            notificationApi.loadUnreadNotifications(direction, cursor, callback);
        } else {
            notificationApi.loadNotificationList(direction, cursor, callback);
        }
    }

    public void clickNotification(String messageId) {
        notificationApi.loadNotificationDetail(messageId, new BooleanCallback() {
            @Override
            public void onResult(ApiError error, Boolean result) {

            }
        });
    }

    public void fetchNotifications(String cursor) {
        requestNotifications(false, "next", cursor);
    }

    public void fetchUnReadNotifications(String cursor) {
        requestNotifications(true, "next", cursor);
    }

    public void loadMoreNotifications(String cursor) {
        // Without a cursor there is nothing to continue from, so the view is answered with null
        // and no request is made.
        if (TextUtils.isEmpty(cursor)) {
            if (getView() != null) {
                getView().showMoreNotifications(null);
            }
            return;
        }
        requestNotifications(false, "prev", cursor);
    }

    public void loadMoreUnReadNotifications(String cursor) {
        // Same empty-cursor rule as loadMoreNotifications, applied to the unread list.
        if (TextUtils.isEmpty(cursor)) {
            if (getView() != null) {
                getView().showMoreNotifications(null);
            }
            return;
        }
        requestNotifications(true, "prev", cursor);
    }
}
