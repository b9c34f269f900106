/*
 * The media list adapter builds one holder type for every row. bindItem casts each holder back to
 * that type before binding the media and its click listener.
 */
package com.belvalin.mvp.ui.subscribe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.adapters.vh.recycler.news.media.MediaSubscribeHolder;
import com.belvalin.beans.NewsMedia;
import com.belvalin.res.R;

/**
 * Binds each row as a NewsMedia and passes subscribe toggles to the listener given through
 * setSubscribeListener.
 */
public class MediaAdapter extends BaseListAdapter<NewsMedia, RecyclerView.ViewHolder> {
    public interface SubscribeListener {
        void onSubscribeChanged(int position, boolean newStatus);
    }

    protected SubscribeListener subscribeListener;

    /**
     * viewType is ignored and every row gets the same layout, so the cast in bindItem holds for
     * holders made by onCreateViewHolder.
     */
    public MediaSubscribeHolder createMediaHolder(ViewGroup parent, int viewType) {
        return new MediaSubscribeHolder(inflateView(parent, R.layout.media_lv_item), 1);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, NewsMedia data) {
        bindMedia((MediaSubscribeHolder) holder, position, data);
    }

    protected void bindMedia(MediaSubscribeHolder itemHolder, int position, NewsMedia news) {
        // subscribeListener stays null until setSubscribeListener is called and is passed on as is.
        itemHolder.bind(news, position, subscribeListener, null);
        bindClickListener(itemHolder, news);
    }

    /**
     * bindMedia reads the field each time it binds, so only rows bound after this call receive the
     * new listener through bind.
     */
    public void setSubscribeListener(SubscribeListener listener) {
        this.subscribeListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMediaHolder(parent, viewType);
    }
}
