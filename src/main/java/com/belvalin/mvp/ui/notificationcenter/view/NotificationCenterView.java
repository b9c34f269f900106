/*
 * The presenter calls these to deliver a fresh list or an appended page; either one may receive
 * null.
 */
package com.belvalin.mvp.ui.notificationcenter.view;

import com.belvalin.beans.ListEntry;
import com.simple.mvp.BaseView;

import java.util.List;

public interface NotificationCenterView extends BaseView {

    void showNotifications(List<ListEntry> notifications);

    void showMoreNotifications(List<ListEntry> moreNotifications);

}
