/*
 * Shows a news source with a subscribe toggle and reports taps to listeners supplied at bind time.
 * The constructor looks up the views and makes the toggle visible, unless flag is 3; then no view
 * is looked up and every view field stays null. bind likewise returns at once for sources with
 * mediaType 3. For other sources it loads the icon, sets the name and toggle state, and replaces
 * both click listeners so they capture the latest media and position.
 */
package com.belvalin.adapters.vh.recycler.news.media;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvalin.adapters.feed.SubscribeAdapter;
import com.belvalin.adapters.vh.recycler.RecyclerViewHolder;
import com.belvalin.app.ImageDisplayer;
import com.belvalin.beans.NewsMedia;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.subscribe.adapter.MediaAdapter;
import com.belvalin.res.R;

public class MediaSubscribeHolder extends RecyclerViewHolder {
    public ImageView mediaImage;
    public TextView mediaName;
    public ToggleButton subscribeBtn;
    public View rootView;

    public MediaSubscribeHolder(View v, int flag) {
        super(v);
        if (flag == 3) {
            return;
        }
        rootView = v;
        mediaImage = (ImageView) findViewOrNull(R.id.media_imageview);
        mediaName = (TextView) findViewOrNull(R.id.media_name_tv);
        subscribeBtn = (ToggleButton) findViewOrNull(R.id.media_subcribe_btn);
        subscribeBtn.setVisibility(View.VISIBLE);
    }

    public void bind(final NewsMedia media, final int position, final MediaAdapter.SubscribeListener listener, final SubscribeAdapter.OnMediaClickListener clickListener) {
        if (media.mediaType == 3) {
            return;
        }
        ImageDisplayer.getInstance().showWithOptions(media.iconUrl, mediaImage,
                ImageOptions.getMediaOptions());
        mediaName.setText(media.title);
        subscribeBtn.setChecked(media.subscribed);
        // subscribe or cancel
        subscribeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // ToggleButton flips its checked state before running the click listener, so
                    // isChecked reports the state the user just chose.
                    listener.onSubscribeChanged(position, subscribeBtn.isChecked());
                }
            }
        });
        // open media news list
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Tapping the row outside the toggle passes the whole media object to the
                    // click listener, when one was given.
                    clickListener.onMediaClick(media);
                }
            }
        });
    }
}
