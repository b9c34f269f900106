/*
 * Measures time between start and stop, reports it in whole seconds to Flurry, the counters and
 * LogManager, then starts a new session.
 */
package com.belvalin.analytics;

import com.flurry.android.FlurryAgent;
import com.belvalin.log.event.Event;
import com.belvalin.log.event.EventFactory;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.EventCounter;

import java.util.HashMap;
import java.util.Map;

public class UseTimeTracker {

	private static UseTimeTracker instance = new UseTimeTracker();

	private boolean paused = true;

	private long startTime;

	private long endTime;

	public static UseTimeTracker getInstance() {
		return instance;
	}

	protected void reportDuration(long dur) {
		Map<String, String> userParams = new HashMap<String, String>();
		userParams.put("duration", dur + "");
		FlurryAgent.logEvent("app_use_time", userParams);
		DebugLog.logError("", "### 使用时长 : " + dur);
		EventCounter.reportCategoryDurations();
		LogManager.getInstance().logNow(EventFactory.durationEvent(dur));
		Event.resetSession();
		Event.initSessionKey();
	}

	/**
	 * Only a paused tracker takes a new start time, so repeated start calls keep the first one.
	 */
	public void start() {
		if (paused) {
			startTime = System.currentTimeMillis();
		}
		paused = false;
	}

	public void stop() {
		if (startTime <= 0)
			return;
		if (paused) {
			return;
		} else {
			paused = true;
			// For example, 4500 ms gives 4 s, raised to 10; 65000 ms reports 65.
			endTime = System.currentTimeMillis();
			long duration = endTime - startTime;
			// duration in seconds, at least 10
			reportDuration(Math.max(duration / 1000, 10));
			endTime = 0;
			startTime = 0;
		}
	}
}
