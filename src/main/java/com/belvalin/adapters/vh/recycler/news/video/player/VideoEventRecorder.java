/*
 * Sends the YouTube load and play analytics events at most once each, until reset clears both
 * flags for the next playback.
 */
package com.belvalin.adapters.vh.recycler.news.video.player;

import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.utils.DebugLog;

public class VideoEventRecorder {
    private boolean loadingRecorded = false, playingRecorded = false;

    public void recordLoading() {
        if (!loadingRecorded) {
            loadingRecorded = true;
            AnalyticsEvents.youtubeLoad(true);
            DebugLog.logError("VideoEventReorder", "recordLoading");
        }
    }

    public void recordPlaying() {
        if (!playingRecorded) {
            playingRecorded = true;
            AnalyticsEvents.youtubePlay(true);
            DebugLog.logError("VideoEventReorder", "recordPlaying");
        }
    }

    public void reset() {
        loadingRecorded = false;
        playingRecorded = false;
    }
}
