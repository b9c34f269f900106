package com.belvalin.mvp.ui.setting.view;

import com.simple.mvp.BaseView;

/**
 * The settings screen, told the size of the app's caches.
 */
public interface SettingView extends BaseView {

    /**
     * The caches' size in MB; 0 after they are cleared.
     */
    void showCacheSize(float megabytes);
}
