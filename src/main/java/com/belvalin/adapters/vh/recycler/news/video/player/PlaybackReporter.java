/*
 * Measures one read session per playback: startRecording opens a DetailReadTracker session for the
 * holder's item and reportStop closes it, so repeated starts or stops in between are ignored.
 */
package com.belvalin.adapters.vh.recycler.news.video.player;

import com.belvalin.adapters.vh.recycler.news.video.base.VideoViewHolder;
import com.belvalin.library.video.DogPlayerView;
import com.belvalin.mvp.ui.newsdetail.tracking2.DetailReadTracker;

public class PlaybackReporter {
    private DetailReadTracker readTracker = new DetailReadTracker();
    private boolean recording = false;
    private String source = "";

    void startRecording(VideoViewHolder holder) {
        if (!recording) {
            if (holder == null || holder.getNewsItem() == null) {
                return;
            }
            recording = true;
            readTracker.start(holder.getNewsItem(), holder.getItemPosition());
            // The source is fixed at start: favorite for a favorite holder, otherwise the item's
            // source name.
            source = holder.isFavorite() ? "favorite"
                    : holder.getNewsItem().getNewsSourceName();
        }
    }

    void reportStop(VideoViewHolder holder, DogPlayerView view, boolean stopped) {
        if (recording && holder != null) {
            if (holder.getNewsItem() == null) {
                return;
            }
            recording = false;
            // Stopped sessions, a null view or a duration of 0.1 or less report 1; otherwise
            // position over duration, e.g. 30 of 120 gives 0.25, capped at 1.
            float duration = 1.0f;
            if (!stopped) {
                if (view != null) {
                    float total = view.getDuration();
                    if (total > 0.1) {
                        duration = view.getCurrentPosition() / total;
                    }
                    if (duration > 1.f) {
                        duration = 1.f;
                    }
                }
            }
            readTracker.stop(holder.getNewsItem(), duration, source, null);
        }
    }
}
