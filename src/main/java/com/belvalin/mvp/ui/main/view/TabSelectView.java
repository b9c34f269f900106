package com.belvalin.mvp.ui.main.view;

import com.simple.mvp.BaseView;

/**
 * Lets a presenter show the unread notification count.
 */
public interface TabSelectView extends BaseView {
    void showUnreadCount(int count);
}
