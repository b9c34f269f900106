/*
 * Variant of the YouTube video holder that calls preloadImage when preparing its view instead of
 * starting playback, and reports player type 4.
 */
package com.belvalin.adapters.vh.recycler.news.video.youtube;

import android.view.View;

public class YoutubeCompactHolder extends YoutubeVideoHolder {
    public YoutubeCompactHolder(View item) {
        super(item);
    }

    @Override
    protected void onPrepareView() {
        preloadImage("");
    }

    @Override
    protected int getPlayerType() {
        return 4;
    }

    @Override
    public void activate(View cover, int pos) {

    }
}
