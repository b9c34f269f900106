/*
 * Callback that receives events handed back after an upload attempt.
 */
package com.belvalin.analytics;

import com.belvalin.log.event.Event;

import java.util.List;

public interface LogListener {

	public void onLogs(List<Event> logEvents);
}
