/*
 * Queues analytics events in memory and sends them to LogSender or keeps them in the local
 * database. addLog only queues; logNow, logWithDelay and logRandomDelayed drain the whole queue
 * into one list and upload it later on the main-thread handler, while flush uploads or stores the
 * queue depending on the network monitor. Events the sender hands back go through uploadListener
 * to LogDatabase.insertAsync, which runs deleteEvent on each. The queue, delayed lists, sender and
 * handler are static and shared by every caller; shutdown stores whatever is still queued or
 * waiting and cancels all posted work.
 */
package com.belvalin.analytics;

import android.os.Handler;
import android.os.Looper;

import com.belvalin.SdkCore;
import com.belvalin.analytics.batch.LogBatch;
import com.belvalin.log.event.Event;
import com.belvalin.log.host.LogSender;
import com.belvalin.batch.ListBatcher;
import com.belvalin.news.NetworkMonitor;
import com.belvalin.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LogManager {

    protected static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final Random random = new Random();

    /**
     * Adds skip events already present by equals; the queue is emptied only by drainPending or
     * clearPending.
     */
    protected static final List<Event> pendingLogs = new ArrayList<>();

    protected static LogManager instance;

    protected static LogSender logStore;

    /**
     * Drained events held by delayed uploads that have not run yet.
     */
    private static final List<List<Event>> delayedLogs = new ArrayList<>();

    /**
     * Null until setConfig is called; while null, flush stores instead of uploading, stored rows
     * are never uploaded, and partition is given 3.
     */
    private NetworkMonitor config;

    protected LogManager() {
    }

    /**
     * Created lazily on the first call; init stores this same object back into the field.
     */
    public static LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    public static void init() {
        instance = LogManager.getInstance();
        logStore = getStore();
        // The first stored-log upload waits a random 10 to 120009 ms.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                instance.uploadStoredLogs();
            }
        }, randomDelayMillis() + 10);
    }

    /**
     * Drains the whole queue after adding, so the returned list also carries events queued earlier
     * by addLog; a null event returns null and leaves the queue as it was.
     */
    private List<Event> enqueue(Event logEvent) {
        logStore = getStore();
        if (logEvent == null) {
            return null;
        }
        if (!pendingLogs.contains(logEvent))
            pendingLogs.add(logEvent);
        return drainPending();
    }

    private static LogSender getStore() {
        if (logStore == null) {
            logStore = new LogSender(SdkCore.getAppContext());
        }
        return LogManager.logStore;
    }

    private void uploadBatches(List<Event> logs, LogListener logListener) {
        if (ListUtils.isEmpty(logs))
            return;
        logStore = getStore();
        // Passes 10 to ListBatcher.partition when the monitor reports Wi-Fi, otherwise 3, and
        // sends each resulting batch with its index.
        List<LogBatch> batches = ListBatcher.partition(logs, config != null && config.isWifi() ? 10 : 3);
        for (int i = 0; i < batches.size(); i++) {
            LogBatch batch = batches.get(i);
            uploadBatch(i, batch.logs, logListener);
        }
    }

    private void uploadStoredLogs() {
        LogDatabase.registerListener(new LogDatabase.LoadCallback() {
            @Override
            public void onResult(List<Event> data) {
                // Stored rows go out only when the query returns some and the monitor is set and
                // reports online.
                if (ListUtils.isNotEmpty(data) && config != null && config.isOnline()) {
                    uploadBatches(data, uploadListener);
                }
            }
        });
        // drop stored rows that lack a session id or serial number
        LogDatabase.deleteWhere("session_id=? or serial_num=?",
                new String[]{"", ""});
    }

    /**
     * Copies before clearing, so the caller owns the returned list and later adds never reach it.
     */
    private List<Event> drainPending() {
        List<Event> all = new ArrayList<>(pendingLogs);
        pendingLogs.clear();
        return all;
    }

    private LogListener uploadListener = new LogListener() {
        @Override
        public void onLogs(List<Event> logEvents) {
            saveLogs(logEvents);
        }
    };

    private static int randomDelayMillis() {
        // Returns 0 to 119999 ms.
        return random.nextInt(1000 * 120);
    }

    public LogManager setConfig(NetworkMonitor config) {
        this.config = config;
        return this;
    }

    protected void uploadBatch(int i, List<Event> logs, LogListener listener) {

        if (ListUtils.isEmpty(logs)) {
            return;
        }

        logStore = getStore();
        logStore.sendBatch(logs, listener);
    }

    public void addLog(Event logEvent) {
        logStore = getStore();
        if (logEvent == null) {
            return;
        }
        if (!pendingLogs.contains(logEvent))
            pendingLogs.add(logEvent);
    }

    public void logWithDelay(Event logEvent, int delay) {
        // This local shadows the static queue; it holds the drained copy, not the shared list.
        final List<Event> pendingLogs = enqueue(logEvent);
        if (pendingLogs == null) {
            return;
        }
        // Tracked so shutdown can store the list if the runnable has not run; the runnable removes
        // it before uploading, so a sent list is not stored again.
        delayedLogs.add(pendingLogs);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayedLogs.remove(pendingLogs);
                uploadBatch(0, pendingLogs, uploadListener);
            }

        }, delay);
    }

    protected void saveIfNotEmpty(List<Event> logs) {
        LogDatabase.insertIfNotEmpty(logs);
    }

    public void logNow(Event logEvent) {
        logWithDelay(logEvent, 0);
    }

    protected void saveLogs(List<Event> logEvents) {
        LogDatabase.insertAsync(logEvents);
    }

    public void scheduleUpload() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadStoredLogs();
            }
        }, randomDelayMillis());
    }

    public void logRandomDelayed(Event logEvent) {
        int delay = randomDelayMillis();
        logWithDelay(logEvent, delay);
    }

    public void flushSoon() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        }, 100);
    }

    public void flush() {
        List<Event> recorded = drainPending();
        // Offline or with no monitor the drained events go to the database instead, and an empty
        // drain writes nothing.
        if (config != null && config.isOnline()) {
            uploadBatches(recorded, uploadListener);
        } else {
            saveIfNotEmpty(recorded);
        }
    }

    public void shutdown() {
        if (pendingLogs.size() > 0) {
            saveIfNotEmpty(drainPending());
        }
        for (List<Event> delayed : delayedLogs) {
            saveIfNotEmpty(delayed);
        }
        delayedLogs.clear();

        try {
            if (mainHandler != null) {
                // A null token removes every pending runnable on this handler, so the delayed
                // lists saved above are not also uploaded later.
                mainHandler.removeCallbacksAndMessages(null);
            }
            Event.resetSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops queued events without storing them.
     */
    public void clearPending() {
        pendingLogs.clear();
    }
}
