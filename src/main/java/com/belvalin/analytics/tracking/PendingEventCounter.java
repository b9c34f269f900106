/*
 * Accumulates counts for five named events in one shared instance and sends each nonzero count to
 * AppsFlyer when flushAll runs. The count methods add one, addMitch adds a given amount, and
 * sendEvent attaches the campaign name and pid from ReferralParser to every event.
 */
package com.belvalin.analytics.tracking;

import android.content.Context;

import com.belvalin.channel.Campaign;
import com.belvalin.channel.ReferralParser;

import java.util.HashMap;
import java.util.Map;

public class PendingEventCounter {

    private final static PendingEventCounter INSTANCE = new PendingEventCounter();

    private static ReferralParser campaignInfo = new ReferralParser();

    private PendingEventCounter() {
    }

    public static PendingEventCounter getInstance() {
        return INSTANCE;
    }

    /**
     * Package-private counters, each sent by the flush method of the same name; they start at 0.
     */
    int philCount = 0;
    int mitchCount = 0;
    int lukeyCount = 0;
    int jayCount = 0;
    int mannyCount = 0;

    /**
     * Builds a map of campaign, pid and count and sends it through AppsFlyerTracker, which starts
     * tracking first if needed. For example, four countJay calls lead to a "jay" event with count
     * 4.
     */
    private static void sendEvent(Context context, String event, int value) {
        Map<String, Object> params = new HashMap<>();
        Campaign campaign = campaignInfo.getCampaign(context);
        params.put("campaign", campaign.name);
        params.put("pid", campaign.pid);
        params.put("count", value);
        AppsFlyerTracker.trackEvent(context, event, params);
    }

    private void flushPhil(Context context) {
        // A zero count sends nothing, so flushAll logs only the names that were counted.
        if (philCount == 0) {
            return;
        }
        sendEvent(context, "phil", philCount);
    }

    private void flushMitch(Context context) {
        if (mitchCount == 0) {
            return;
        }
        sendEvent(context, "mitch", mitchCount);
    }

    private void flushLukey(Context context) {
        if (lukeyCount == 0) {
            return;
        }
        sendEvent(context, "lukey", lukeyCount);
    }

    private void flushJay(Context context) {
        if (jayCount == 0) {
            return;
        }
        sendEvent(context, "jay", jayCount);
    }

    private void flushManny(Context context) {
        if (mannyCount == 0) {
            return;
        }
        sendEvent(context, "manny", mannyCount);
    }


    /**
     * Unlike the count methods, adds a caller-given amount, so calling addMitch(5) twice gives 10.
     */
    public void addMitch(int maxCount) {
        mitchCount += maxCount;
    }

    /**
     * Sends in the order phil, mitch, lukey, manny, jay, each as a separate AppsFlyer event.
     */
    public void flushAll(Context context) {
        flushPhil(context);
        flushMitch(context);
        flushLukey(context);
        flushManny(context);
        flushJay(context);
    }

    public void countPhil() {
        philCount++;
    }

    public void countLukey() {
        lukeyCount++;
    }

    public void countJay() {
        jayCount++;
    }

    public void countManny() {
        mannyCount++;
    }
}
