/*
 * Pairs a channel id with its channel items; ofId sets only the id, leaving channels null until
 * assigned.
 */
package com.belvalin.analytics.model;

import com.belvalin.beans.ChannelItem;

import java.util.List;

public class ChannelList {
    public int channelId;
    public List<ChannelItem> channels = null;

    public static ChannelList ofId(int channelId) {
        ChannelList channelList = new ChannelList();
        channelList.channelId = channelId;
        return channelList;
    }
}
