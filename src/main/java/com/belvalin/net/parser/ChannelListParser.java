/*
 * Applies a channel-list response to the app's stored channel state and reports whether anything
 * was stored. convert parses the "cates" array with ChannelItemParser. When AutoLocationStore
 * holds a city key, it relabels the lists ChannelManager already has and saves those. Otherwise it
 * saves the parsed list as candidates and derives the subscribed list from it. In both branches
 * the ChannelDao table is cleared and then refilled with the candidate list.
 */
package com.belvalin.net.parser;

import android.text.TextUtils;

import com.belvalin.beans.ChannelItem;
import com.belvalin.config.AutoLocationStore;
import com.belvalin.db.dao.ChannelDao;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelListParser implements Converter<Boolean, JSONObject> {

    private ChannelItemParser channelParser = new ChannelItemParser();
    private ChannelDao channelCache = new ChannelDao();
    private String localName;
    /**
     * Used by updateLocalTitle as the new display name for the local channel.
     */
    private String localTitle;

    public ChannelListParser(String localName, String localTitle) {
        this.localName = localName;
        this.localTitle = localTitle;
    }

    /**
     * Renames, in place, every channel whose category equals the given key, ignoring case.
     */
    private void updateLocalTitle(String local, List<ChannelItem> channels) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).category.equalsIgnoreCase(local))
                channels.get(i).name = localTitle;
        }
    }

    /**
     * Subscriptions are replaced only when the DAO selects at least one channel, so an empty
     * selection leaves the previous subscribed list untouched.
     */
    private void persistChannels(List<ChannelItem> list) {
        List<ChannelItem> subscribed = new ArrayList<>();
        subscribed.addAll(channelCache.getSelected(list));
        if (subscribed.size()>0)
            ChannelManager.getInstance().setSubscribedChannels(subscribed);
    }


    @Override
    public Boolean convert(JSONObject channelList) {
        if (channelList!=null) {
            String locationCategoryId = AutoLocationStore.getInstance().getCityKey();
            JSONArray channels = channelList.optJSONArray("cates");
            if (channels!=null && channels.length()!=0) {
                List<ChannelItem> list = channelParser.convert(channels);
                // A stored city key takes this branch even when the parsed list is non-empty.
                if (!TextUtils.isEmpty(locationCategoryId)) {

                    List<ChannelItem> subscribed = ChannelManager.getInstance().getSubscribedChannels();
                    List<ChannelItem> candidate = ChannelManager.getInstance().getCandidateChannels();

                    updateLocalTitle(locationCategoryId, subscribed);
                    updateLocalTitle(locationCategoryId, candidate);
                    ChannelManager.getInstance().setSubscribedChannels(subscribed);
                    ChannelManager.getInstance().setCandidateChannels(candidate);
                    // deleteAll runs before insertAll, so afterwards the table holds exactly the
                    // candidate list.
                    channelCache.deleteAll();
                    channelCache.insertAll(candidate);
                    return true;
                }
                else if (ListUtils.isNotEmpty(list)) {
                    // Subscriptions are derived from the parsed list before the table is cleared
                    // and refilled.
                    persistChannels(list);
                    ChannelManager.getInstance().setCandidateChannels(list);
                    channelCache.deleteAll();
                    channelCache.insertAll(list);
                    return true;
                }
            }
        }
        // Reached for a null response, a missing or empty "cates" array, or a parsed list that is
        // empty.
        return false;
    }
}
