/*
 * Shows one news source's icon and title as a list row. Everything is filled once in the
 * constructor from the media passed in, and a null media leaves both views as laid out. The
 * per-item bind hook does nothing, so binding a reused holder to another item leaves its content
 * unchanged.
 */
package com.belvalin.adapters.vh.recycler.news.media;

import android.view.View;
import android.widget.TextView;

import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.res.R;
import com.belvalin.widgets.image.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MediaHolder extends NewsViewHolder {
    private CircleImageView mediaIcon;
    private TextView titleTv;

    public MediaHolder(View v, NewsMedia media) {
        super(v);
        bindViews(v, media);
    }

    private void bindViews(View parent, NewsMedia media) {
        mediaIcon = (CircleImageView) parent.findViewById(R.id.media_icon_iv);
        titleTv = (TextView) parent.findViewById(R.id.subscribe_list_title_tv);
        if (media != null) {
            ImageLoader.getInstance().displayImage(media.iconUrl, mediaIcon, ImageOptions.getMediaOptions());
            titleTv.setText(media.title);
        }
    }

    @Override
    public void bind(int position, NewsItem item) {

    }
}
