/*
 * View contract notifying the screen that a send succeeded.
 */
package com.belvalin.mvp.ui.main.view;

import com.simple.mvp.BaseView;

public interface RefreshView extends BaseView {
    void onSendSuccess();
}
