/*
 * View contract for the channel-editing screen, which receives the full channel list that
 * EditCatePresenter fetched.
 */
package com.belvalin.mvp.ui.category.view;

import com.belvalin.beans.ChannelItem;
import com.simple.mvp.BaseView;

import java.util.List;

public interface CategoryView2 extends BaseView {
    void showChannels(List<ChannelItem> channels);
}
