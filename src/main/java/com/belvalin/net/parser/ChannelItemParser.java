/*
 * Turns a JSON array of channel objects into ChannelItem objects in array order. Each item starts
 * selected, with its position as sortOrder. A channel named "Local" is replaced by the city key
 * and city name held in AutoLocationStore when both are set.
 */
package com.belvalin.net.parser;

import android.text.TextUtils;

import com.belvalin.beans.ChannelItem;
import com.belvalin.config.AutoLocationStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelItemParser implements Converter<List<ChannelItem>, JSONArray> {

    private ChannelItem createChannel(int i, JSONObject json) {
        ChannelItem channel = new ChannelItem();
        // The array index becomes the sort order, so the third element gets sortOrder 2.
        channel.sortOrder = i;
        channel.selected = true;
        channel.category = json.optString("name", "");
        channel.name = json.optString("title","");
        // The id is taken before any Local substitution below, so a replaced Local channel keeps
        // "Local" as its id.
        channel.id = channel.category;

        // An empty or literal "null" title falls back to the channel's name.
        if (TextUtils.isEmpty(channel.name) || "null".equals(channel.name)) {
            channel.name = channel.category;
        }

        String local = AutoLocationStore.getInstance().getCityKey();
        String localTitle = AutoLocationStore.getInstance().getCityName();
        // The match on "Local" ignores case. The swap happens only when both the city key and the
        // city name are non-empty, and it also records an auto-location status in the store.
        if (!TextUtils.isEmpty(channel.category) && "Local".equalsIgnoreCase(channel.category) && hasLocation(local, localTitle)) {
            channel.category = local;
            channel.name = localTitle;
            AutoLocationStore.getInstance().setAutoLocationStatus("_auto_location_aleady");
        }

        return channel;
    }

    @Override
    public List<ChannelItem> convert(JSONArray array) {
        List<ChannelItem> channels = new ArrayList<>();
        if (array==null) return channels;
        
        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject json = array.optJSONObject(i);
            channels.add(createChannel(i, json));
        }
        return channels;
    }

    /**
     * True only when both strings are non-empty.
     */
    public boolean hasLocation(String local, String localTitle) {
        return !TextUtils.isEmpty(local) && !TextUtils.isEmpty(localTitle);
    }
}
