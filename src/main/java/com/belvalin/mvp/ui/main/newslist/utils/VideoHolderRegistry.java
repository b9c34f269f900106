/*
 * Keeps a static list of registered video holders. releaseAll deactivates each one and empties the
 * list, and hasActive reports whether any holder is registered. The list allows duplicates and
 * keeps no other state.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import com.belvalin.adapters.vh.recycler.news.video.holder.NewsVideoViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class VideoHolderRegistry {
    private static final List<NewsVideoViewHolder> videoHolders = new ArrayList<NewsVideoViewHolder>();

    public static void releaseAll(){
        final int size = videoHolders.size();
        // Nothing to release when no holder is registered.
        if(size == 0) return;
        Iterator<NewsVideoViewHolder> iterator = videoHolders.iterator();
        // deactivate, given no view, does not unregister here, because the list is being
        // iterated. The list is cleared afterwards anyway.
        while (iterator.hasNext()){
            NewsVideoViewHolder next = iterator.next();
            next.deactivate(null, 0);
        }
        videoHolders.clear();
    }

    public static void register(NewsVideoViewHolder videoHolder) {
        videoHolders.add(videoHolder);
    }

    public static void unregister(NewsVideoViewHolder videoHolder){
        // Removes only the first matching entry if a holder was registered twice.
        videoHolders.remove(videoHolder);
    }

    /**
     * True whenever any holder is registered, whatever its playback state.
     */
    public static boolean hasActive() {
        return videoHolders.size() > 0;
    }
}
