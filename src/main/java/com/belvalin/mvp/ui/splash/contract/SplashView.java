/*
 * Splash screen contract that adds showing and hiding the ad, and finishing, to ChannelListView.
 */
package com.belvalin.mvp.ui.splash.contract;

import com.belvalin.mvp.ui.main.view.ChannelListView;

public interface SplashView extends ChannelListView {

    void showAd();

    void hideAd();

    void finish();

}
