/*
 * Main screen contract: channel delivery and update callbacks, plus readiness, content display and
 * content container access.
 */
package com.belvalin.mvp.ui.main.view;

import android.view.ViewGroup;

import com.belvalin.update.UpdateCallback;

public interface MainView extends ChannelListView, UpdateCallback {
    boolean isReady();
    void showContent();
    ViewGroup getContentContainer();
}
