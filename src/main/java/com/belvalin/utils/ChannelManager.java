/*
 * Holds the app-wide channel lists in one shared instance: the subscribed list, the candidate list
 * and the category of the selected channel. Each setter clears its list, strips the first entry
 * named "subscribe" from the incoming list and copies the rest in. Getters return new ArrayList
 * copies, so changes to a returned list do not reach the stored one. The selection is kept by
 * category, looked up from a position in the subscribed list, and falls back to "rec" while
 * nothing has been selected.
 */
package com.belvalin.utils;

import android.text.TextUtils;

import com.belvalin.beans.ChannelItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelManager {
    // 单例
    public static ChannelManager instance = new ChannelManager();

    // 选中的频道
    private static String selectedChannelId;

    public List<ChannelItem> subscribedChannels = new ArrayList<>(); //订阅频道集合
    public List<ChannelItem> candidateChannels = new ArrayList<>(); //可选频道集合

    public static ChannelManager getInstance() {
        return instance;
    }

    public static void removeSubscribeItem(List<ChannelItem> data) {
        if (ListUtils.isNotEmpty(data)) {
            Iterator<ChannelItem> iterator = data.iterator();
            while (iterator.hasNext()) {
                ChannelItem tempItem = iterator.next();
                // Only the first case-insensitive match is removed; the break ends the loop, so
                // any later item with the same name stays.
                if (tempItem.name.equalsIgnoreCase("subscribe")) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Index of the first channel whose category id equals the given one, ignoring case, or -1.
     */
    public static int findChannelIndex(List<ChannelItem> channels, String category) {
        if (channels == null || TextUtils.isEmpty(category)) {
            return -1;
        }
        for (int i = 0; i < channels.size(); i++) {
            ChannelItem item = channels.get(i);
            if (item != null && category.equalsIgnoreCase(item.category)) {
                return i;
            }
        }
        return -1;
    }

    public void setSelectedPosition(int position) {
        int size = subscribedChannels.size();
        // An empty list, an out-of-range position or a null entry leaves the previous selection
        // unchanged.
        if (size > 0 && position >= 0 && position < size) {
            if (subscribedChannels.get(position) != null) {
                selectedChannelId = subscribedChannels.get(position).category;
            }
        }
    }

    public void setCandidateChannels(List<ChannelItem> datas) {
        candidateChannels.clear();
        // removeSubscribeItem edits the caller's list in place, so that list loses its "subscribe"
        // entry as well.
        removeSubscribeItem(datas);
        candidateChannels.addAll(datas);
    }

    public List<ChannelItem> getSubscribedChannels() {
        return new ArrayList<>(subscribedChannels);
    }

    public void setSubscribedChannels(List<ChannelItem> datas) {
        subscribedChannels.clear();
        // Same in-place removal as for candidates; the stored list then holds the remaining items
        // in their incoming order.
        removeSubscribeItem(datas);
        subscribedChannels.addAll(datas);
    }

    public List<ChannelItem> getCandidateChannels() {
        return new ArrayList<>(candidateChannels);
    }

    public String getSelectedChannelId() {
        if (TextUtils.isEmpty(selectedChannelId)) {
            return "rec";
        }
        return selectedChannelId;
    }
}
