/*
 * View contract through which a presenter delivers the loaded channel list.
 */
package com.belvalin.mvp.ui.main.view;

import com.belvalin.beans.ChannelItem;
import com.simple.mvp.BaseView;

import java.util.List;

public interface ChannelListView extends BaseView {
    void setChannels(List<ChannelItem> channels);
}
