/*
 * Fetches the unread notification count and shows it on the tab view; nothing is requested while
 * the app counts as newly installed.
 */
package com.belvalin.mvp.ui.main.presenter;

import com.belvalin.callback2.IntegerCallback;
import com.belvalin.config.AppSettings;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.view.TabSelectView;
import com.belvalin.net.ApiError;
import com.belvalin.api.NotificationApi;

public class NotificationPresenter extends BasePresenter<TabSelectView> {

    private NotificationApi notificationCountLoader =
            new NotificationApi();

    public void checkNotificationCount() {
        if (AppSettings.getInstance().isNewAppInstalled()) {
            return;
        }

        notificationCountLoader.loadUnreadCount(new IntegerCallback() {
            @Override
            public void onResult(ApiError error, Integer count) {
                if (getView() == null) {
                    return;
                }

                // A null count is shown as 0, and a reply that arrives after the view has detached
                // is dropped.
                if (count != null) {
                    getView().showUnreadCount(count);
                } else {
                    getView().showUnreadCount(0);
                }
            }
        });
    }
}
