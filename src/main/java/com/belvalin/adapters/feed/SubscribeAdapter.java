/*
 * Lists subscribed media, drawing rows of media type 3 from the placeholder layout. It passes its
 * own media click listener to each holder instead of using the base click listener.
 */
package com.belvalin.adapters.feed;

import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.vh.recycler.news.media.SubscribedMediaHolder;
import com.belvalin.beans.NewsMedia;
import com.belvalin.res.R;

public class SubscribeAdapter extends BaseListAdapter<NewsMedia, SubscribedMediaHolder> {

    private OnMediaClickListener listener3;

    @Override
    public SubscribedMediaHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);

    }

    public SubscribedMediaHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        // Type 3, taken from mediaType in getItemViewType, picks the placeholder layout; every
        // other type uses the regular row.
        int layoutId = i == 3 ?
                R.layout.news_item_placeholder : R.layout.subscribe_lv_item;
        View container = inflateView(viewGroup,layoutId);
        return new SubscribedMediaHolder(container,i);
    }

    @Override
    protected void bindItem(SubscribedMediaHolder holder, int position, NewsMedia item) {
        holder.bind(item, listener3);
    }

    public void setOnMediaClickListener(OnMediaClickListener listener) {
        this.listener3 = listener;
    }

    @Override
    public int getItemViewType(int position) {
        NewsMedia newsMedia = getItems().get(position);
        return newsMedia.mediaType;
    }

    public interface OnMediaClickListener {

        void onMediaClick(NewsMedia newsMedia);
    }


    public boolean hasSubscribeAtTop() {
        // True when the second row, at index 1, is a type 3 placeholder row. Lists with one row or
        // none give false.
        return items.size() > 1 && items.get(1).mediaType == 3;
    }
}
