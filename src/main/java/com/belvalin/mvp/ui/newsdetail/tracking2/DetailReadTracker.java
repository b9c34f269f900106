/*
 * Records one read session of a detail page. start opens a ReadRecorder and starts a Flurry timed
 * event tagged with the item's category; stop and stopWithDetails finish the recorder with the
 * read percent and source, log a click event through LogManager and end the timed event. The idle
 * flag pairs the calls: start is ignored while a session runs and stop is ignored when none does.
 * The quick view and scroll flags are set separately and go into the next stop's event.
 */
package com.belvalin.mvp.ui.newsdetail.tracking2;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.ActionEvents;
import com.belvalin.log.event.Event;
import com.belvalin.news.ReadRecorder;

import java.util.HashMap;
import java.util.Map;

public class DetailReadTracker
{
	private ReadRecorder readSession;
	/**
	 * True between sessions; start clears it and either stop method sets it again.
	 */
	private boolean idle = true;

	private long startTime;
	private NewsItem newsItem;

	private boolean scrolled = false;
	private boolean quickViewMode = false;

	/**
	 * Uses the item's recTag as category when there is an item; the timed-event flag makes Flurry
	 * time it until endTimedEvent in stopWithDetails.
	 */
	private void reportDuration()
	{
		// flurry report
		Map<String, String> params = new HashMap<>();
		if (newsItem != null)
		{
			params.put("category", newsItem.recTag);
		}
		FlurryAgent.logEvent("detail_duration", params, true /* timedEvent */);
	}

	/**
	 * Passes null, so the event leaves out the complete-read flag.
	 */
	public void stop(NewsItem newsItem, float readPercent, String newsSource, String pushSdk)
	{
		stopWithDetails(newsItem, readPercent, newsSource, pushSdk, null);
	}

	/**
	 * Marks the session ended before any other check, so a null item ends it without logging and
	 * without ending the timed event, and a second stop does nothing. The item passed here
	 * replaces the one from start. The push SDK goes into extras only when non-empty, and the
	 * complete-read flag only for articles with a non-null value.
	 */
	public void stopWithDetails(NewsItem newsItem, float readPercent, String newsSource, String pushSdk, Boolean isCompleteRead)
	{
		if (idle)
		{
			return;
		}
		this.idle = true;

		this.newsItem = newsItem;

		if (readSession != null)
		{
			if (this.newsItem == null)
			{
				return;
			}
			NewsReadRecord stats = readSession.finish(readPercent, newsSource);

			this.newsItem.extras.putString("news_source", newsSource);
			if (!TextUtils.isEmpty(pushSdk))
			{
				this.newsItem.extras.putString("push_sdk", pushSdk);
			}
			Event funEvent = ActionEvents.clickEvent(this.newsItem, stats, startTime);
			funEvent.putData("quickview_mode", quickViewMode);
			funEvent.putData("scrolled", scrolled);
			if (newsItem.isArticle() && isCompleteRead != null)
			{
				funEvent.putData("is_complete_read", isCompleteRead);
			}
			LogManager.getInstance().logNow(funEvent);

			// flurry stop
			FlurryAgent.endTimedEvent("detail_duration");
		}
	}

	/**
	 * Ignored while a session is running. The same timestamp goes to the field and to the
	 * recorder, so the logged event and the read record share one start time.
	 */
	public void start(NewsItem newsItem, int scrollTop)
	{
		if (!idle)
		{
			return;
		}
		this.idle = false;

		this.newsItem = newsItem;

		this.readSession = new ReadRecorder(newsItem, scrollTop);
		startTime = System.currentTimeMillis();
		this.readSession.setStartTime(startTime);

		reportDuration();
	}

	/**
	 * Neither flag is reset by start or stop, so a value carries into later sessions until set
	 * again.
	 */
	public void setQuickViewMode(boolean quickView)
	{
		this.quickViewMode = quickView;
	}

	public void setScrolled(boolean scrolled)
	{
		this.scrolled = scrolled;
	}
}
