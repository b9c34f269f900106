/*
 * List variant that uses player type 4. Preparing its view only preloads an image for videoUrl
 * instead of starting playback through playUrl, and activation does nothing.
 */
package com.belvalin.adapters.vh.recycler.news.video.holder2;

import android.view.View;

public class ListVideoViewHolder extends VideoViewHolder {

    public ListVideoViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected int getPlayerType() {
        return 4;
    }

    @Override
    public void onPrepareView() {
        preloadImage(videoUrl);
    }

    @Override
    public void activate(View v, int position) {
        //do nothing
    }

}
