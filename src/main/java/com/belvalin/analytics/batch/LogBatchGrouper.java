/*
 * Splits events by hostType into one LogBatch per type, keeping each type's original order and
 * attaching the upload path mapped to that type.
 */
package com.belvalin.analytics.batch;

import android.util.SparseArray;

import com.belvalin.log.event.Event;

import java.util.LinkedList;
import java.util.List;

public class LogBatchGrouper {

    private static SparseArray<String> pathByType = new SparseArray<String>();

    static {
        pathByType.put(1, "/logs/");
        pathByType.put(2, "/masslogs/");
        pathByType.put(3, "/adx/logs/");
    }

    private final SparseArray<List<Event>> batchesByType = new SparseArray<List<Event>>();

    public LogBatchGrouper(List<Event> logs) {
        for (Event log : logs) {
            // Null events are skipped rather than failing the grouping.
            if (log == null) continue;
            List<Event> array = batchesByType.get(log.hostType);
            if (array == null) {
                array = new LinkedList<Event>();
                batchesByType.put(log.hostType, array);
            }

            array.add(log);
        }
    }

    public final List<LogBatch> buildBatches() {
        List<LogBatch> batches = new LinkedList<LogBatch>();

        // SparseArray walks keys in ascending order, so batches come out sorted by host type.
        for (int i = 0; i < batchesByType.size(); i++) {
            int type = batchesByType.keyAt(i);
            LogBatch b = new LogBatch();
            // Each batch shares the grouper's list instead of copying it.
            b.logs = batchesByType.get(type);
            // Types outside 1 to 3 keep an empty path.
            b.path = pathByType.get(type, "");

            batches.add(b);
        }

        return batches;
    }
}
