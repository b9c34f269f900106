/*
 * Broadcast receiver whose constructor and onReceive do nothing, so any broadcast delivered to it
 * is ignored.
 */
package com.belvalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FriendReceiver extends BroadcastReceiver {

    public FriendReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
