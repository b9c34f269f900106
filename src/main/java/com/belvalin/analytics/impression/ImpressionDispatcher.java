/*
 * Turns news items shown in a list into impression events, at most once per item. Callers enqueue
 * items, and a single worker thread, started when the class loads, takes them from a queue and
 * dispatches each one. When that thread is not running, the caller dispatches on its own thread
 * instead. Dispatch skips invalid, old and already shown items, then sends an Event to LogManager
 * and stores the record through LogEventRecorder. The in-memory shown list is touched by the
 * worker, by direct callers, by refreshCategory and by clearShown, so those paths are
 * synchronized.
 */
package com.belvalin.analytics.impression;

import android.text.TextUtils;
import android.util.Log;

import com.belvalin.analytics.LogEventRecorder;
import com.belvalin.analytics.LogManager;
import com.belvalin.analytics.batch.NewsItemLog;
import com.belvalin.log.event.ActionEvents;
import com.belvalin.log.event.Event;
import com.belvalin.beans.NewsItem;
import com.belvalin.source.NewsSourceResolver;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.date.DateUtils;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Renders news item into impression events.
 */

public final class ImpressionDispatcher extends Thread {

    private static final ImpressionDispatcher instance = new ImpressionDispatcher();

    static {
        instance.start();
    }


    public static ImpressionDispatcher getInstance() {
        return instance;
    }

    private BlockingQueue<NewsItemLog> queue = new LinkedBlockingQueue<>();
    private volatile boolean stopped = false;
    private LogEventRecorder store = new LogEventRecorder();
    /**
     * Records already dispatched; whether an item counts as shown is decided by
     * NewsItemLog.equals, which is what keeps it from being reported twice.
     */
    private List<NewsItemLog> shown = new LinkedList<>();

    private ImpressionDispatcher() {
        setName("ImpressionDispatcher");
    }

    private void enqueue(NewsItem item, int position, boolean unloadImpression) {
        if (item == null || TextUtils.isEmpty(item.newsId)) {
            return;
        }
        NewsItemLog log = NewsItemLog.create(item, position, unloadImpression);
        // When the worker has died or was stopped, the item is dispatched on the caller's thread
        // instead of being queued where nothing would take it.
        if (isAlive() && !stopped && !isInterrupted()) {
            queue.offer(log);
        } else {
            dispatch(log);
        }
    }

    private synchronized void dispatch(NewsItemLog log) {
        NewsItem item = log.newsItem;
        if (isInvalid(item)) return;

        if (DateUtils.isOverFiveDaysOld(DateUtils.now(), item.origin)) {
            return;
        }

        // The record joins shown only after the validity and age checks and before the event is
        // sent, so rejected items can be offered again later.
        if (shown.contains(log)) return;

        shown.add(log);
        Event event = buildEvent(log);
        LogManager.getInstance().addLog(event);
        getStore().insert(log);
    }

    private static boolean isInvalid(NewsItem item) {
        return item == null
                || TextUtils.isEmpty(item.newsId)
                || TextUtils.isEmpty(item.tagJson)
                || NewsItem.isSpecial(item);
    }

    private Event buildEvent(NewsItemLog log) {
        NewsItem item = log.newsItem;
        Event event = new Event(log.getAction());
        event.putString("aid", item.newsId);
        event.putString("refresh_id", item.publisher);
        try {
            // If encoding fails, the event is sent without ext_params.
            event.putString("ext_params", URLEncoder.encode(item.reason, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String source = NewsSourceResolver.resolve(item, item.getNewsSourceName());

        // Unload impressions carry no category, list position or article type.
        if (!log.unload) {
            event.putString("category", ActionEvents.resolveCategory(item, source));
            event.putData("list_pos", log.position);
            event.putString("article_type", item.tagJson);
        }

        event.putData("preload", item.hasPublishTime() ? 1 : 0);
        event.putData("ts_ms", System.currentTimeMillis());
        event.putString("source", source);
        event.putString("tag", ActionEvents.buildTags(item));
        return event;
    }

    private LogEventRecorder getStore() {
        if (store == null) {
            store = new LogEventRecorder();
        }
        return store;
    }

    public final void enqueue(NewsItem newsItem, int position) {
        enqueue(newsItem, position, false);
    }

    /**
     * Loads stored records for a category, deletes rows whose item is over five days old, and puts
     * the queried records into shown; removeAll before addAll keeps equal entries from appearing
     * twice.
     */
    public synchronized void refreshCategory(String category) {
        List<NewsItemLog> list = getStore().getDao().query("category=?", new
                String[]{category});
        for (NewsItemLog log : list) {
            if (DateUtils.isOverFiveDaysOld(DateUtils.now(), log.newsItem.origin)) {
                Log.e("", "@@@ impression over 5 days , news id = " + log.newsItem.newsId);
                getStore().getDao().delete("nid=?", new String[]{
                        log.newsItem.newsId
                });
            }
        }
        shown.removeAll(list);
        shown.addAll(list);
    }


    /**
     * Enqueues items at indices 0 to pos-1, so pos is an exclusive end: with five items, pos 3
     * reports items 0, 1 and 2, pos 5 reports all, and pos 6 is ignored.
     */
    public final void recordVisible(List<NewsItem> adapterData, int pos) {
        if (ListUtils.isEmpty(adapterData) || pos < 0) return;
        if (pos > adapterData.size()) return;

        for (int i = 0; i < pos; i++) {
            enqueue(adapterData.get(i), i, false);
        }

        LogManager.getInstance().flushSoon();
    }

    public synchronized void clearShown() {
        shown.clear();
    }

    @Deprecated
    public final void legacyRecord(NewsItem item, int position) {
    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(5);
        while (true) {
            NewsItemLog impression = null;
            try {
                // take blocks until an item arrives. An interruption ends the loop only when
                // stopped is set; otherwise impression stays null and the loop waits again.
                impression = queue.take();
            } catch (Throwable t) {
                if (stopped) {
                    return;
                }
            }

            if (impression != null) {
                dispatch(impression);
            }
        }
    }
}
