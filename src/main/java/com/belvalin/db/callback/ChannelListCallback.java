/*
 * Database callback type that delivers a list of channels.
 */
package com.belvalin.db.callback;

import com.belvalin.beans.ChannelItem;
import com.simple.database.callback.DbCallback;

import java.util.List;

public interface ChannelListCallback extends DbCallback<List<ChannelItem>> {
}
