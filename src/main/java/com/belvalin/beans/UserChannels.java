package com.belvalin.beans;

import com.belvalin.facebook.User;

import java.util.LinkedList;
import java.util.List;

public class UserChannels {
    public User user;
    public List<ChannelItem> channels = new LinkedList();
    public boolean showInterest = false;
    public List<ChannelItem> interests = null;

    /**
     * The given list replaces the default LinkedList and is stored as passed. interests stays
     * null until assigned.
     */
    public UserChannels(User user, List<ChannelItem> channels) {
        this.user = user;
        this.channels = channels;
    }
}
