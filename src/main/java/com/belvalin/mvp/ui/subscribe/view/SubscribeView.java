/*
 * Told the resulting subscribed state after each subscribe or unsubscribe.
 */
package com.belvalin.mvp.ui.subscribe.view;

import com.simple.mvp.BaseView;

public interface SubscribeView extends BaseView {
    void showSubscribeState(String id, boolean subscribed);
}
