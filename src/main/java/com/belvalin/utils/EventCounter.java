/*
 * Adds up seconds per category in a static map, and reportCategoryDurations sends one Flurry
 * "category_duration" event for each category whose total exceeds five. Reporting does not reset
 * the totals.
 */
package com.belvalin.utils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EventCounter {

    private static Map<String, Integer> counts = new HashMap<>();

    public static void reportCategoryDurations() {
        Iterator<String> iterator = counts.keySet().iterator();
        Map<String, String> logData = new HashMap<>();
        while (iterator.hasNext()) {
            String category = iterator.next();
            int duration = counts.get(category);
            // Totals of five or less are skipped: addDuration("news", 3) twice gives 6, which is
            // reported as "6".
            if (duration > 5) {
                logData.clear();
                logData.put("category", category);
                logData.put("duration", duration + "");
                FlurryAgent.logEvent("category_duration", logData);
            }
        }
    }

    public static void addDuration(String category, int seconds) {
        int oldValue = 0;
        if (counts.containsKey(category)) {
            oldValue = counts.get(category);
        }
        oldValue += seconds;
        counts.put(category, oldValue);
    }
}
