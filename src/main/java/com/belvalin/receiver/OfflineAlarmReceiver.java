/*
 * Ends offline mode when the "com.offline.alarm" broadcast arrives, then posts a ChannelList event
 * with channelId 1 on the default EventBus so subscribers can react; other actions are ignored.
 */
package com.belvalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvalin.analytics.model.ChannelList;
import com.belvalin.channel.filter.OfflineChannelStore;

import de.greenrobot.event.EventBus;

public class OfflineAlarmReceiver extends BroadcastReceiver {
    public OfflineAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.offline.alarm")) {
            // Offline mode is stopped before the event is posted, so subscribers already see it
            // off when they receive the event.
            OfflineChannelStore.getInstance().stopOfflineMode(context);
            ChannelList channelList = new ChannelList();
            channelList.channelId = 1;
            EventBus.getDefault().post(channelList);
        }
    }
}
