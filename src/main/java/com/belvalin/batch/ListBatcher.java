package com.belvalin.batch;

import com.belvalin.analytics.batch.LogBatch;
import com.belvalin.log.event.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a list of events into upload batches of at most size events, in order.
 */
public final class ListBatcher {

    private ListBatcher() {
    }

    public static List<LogBatch> partition(List<Event> logs, int size) {
        List<LogBatch> batches = new ArrayList<>();
        for (int start = 0; start < logs.size(); start += size) {
            batches.add(LogBatch.ofRange(logs, start, Math.min(start + size, logs.size())));
        }
        return batches;
    }
}
