/*
 * Holds a slice of events with their upload path and an attempt count.
 */
package com.belvalin.analytics.batch;

import java.util.List;

import org.json.JSONArray;

import com.belvalin.log.event.Event;

public class LogBatch {

    public int attempts = 0;

    public List<Event> logs;

    public String path = "";

    public static LogBatch ofRange(List<Event> logs, int start, int end) {
        LogBatch batch = new LogBatch();
        // subList returns a view backed by the source list, not a copy.
        batch.logs = logs.subList(start, end);
        return batch;
    }

    public JSONArray toJson() {
        JSONArray array = new JSONArray();
        for (Event log : logs) {
            array.put(log.getData());
        }
        return array;
    }

    public boolean isRetriesExhausted() {
        // True once attempts reaches 3.
        return attempts > 2;
    }
}
