package com.belvalin.log.event;

import com.belvalin.beans.ChannelItem;

import java.util.List;

import org.json.JSONArray;

/**
 * Events of the offline download: started from the channel dialog or the quick button (with the
 * channels chosen), finished (with the article count), offline content shown, side-menu click.
 */
public class OfflineEvents {

    public static Event startOffline(List<ChannelItem> channels) {
        return withChannels(newEvent("offline_start"), channels);
    }

    public static Event quickOffline(List<ChannelItem> channels) {
        return withChannels(newEvent("offline_quick"), channels);
    }

    public static Event offlineComplete(int count) {
        Event event = newEvent("offline_complete");
        event.putData("count", count);
        return event;
    }

    public static Event showOffline() {
        return newEvent("offline_show");
    }

    public static Event clickSideOffline() {
        return newEvent("offline_side_click");
    }

    private static Event newEvent(String type) {
        Event event = new Event(type);
        event.putString("session_id", event.sessionId);
        event.putData("ts", EventFactory.currentTimeSeconds());
        return event;
    }

    private static Event withChannels(Event event, List<ChannelItem> channels) {
        JSONArray categories = new JSONArray();
        if (channels != null) {
            for (ChannelItem channel : channels) {
                categories.put(channel.category);
            }
        }
        event.putData("categories", categories);
        return event;
    }
}
