/*
 * Shows a subscribed news source with its latest article title, a relative time and an unread
 * count. As in the subscribe row, flag 3 skips every view lookup and bind returns early for
 * mediaType 3. Otherwise bind fills the texts, then shows or hides the unread badge and sets the
 * name's right margin to match. The margin is written in both branches, so a reused row never
 * keeps the previous item's value. Tapping the row passes the media to the listener.
 */
package com.belvalin.adapters.vh.recycler.news.media;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.adapters.feed.SubscribeAdapter;
import com.belvalin.adapters.vh.recycler.RecyclerViewHolder;
import com.belvalin.app.ImageDisplayer;
import com.belvalin.beans.NewsMedia;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.res.R;
import com.belvalin.utils.date.UtcRelativeTimeFormatter;

public class SubscribedMediaHolder extends RecyclerViewHolder {
    public ImageView mediaImage;
    public TextView mediaName;

    private TextView contentTv, timeTv, unreadTv;
    public View rootView;

    public SubscribedMediaHolder(View v, int flag) {
        super(v);
        if (flag == 3) {
            return;
        }
        rootView = v;
        mediaImage = (ImageView) findViewOrNull(R.id.media_imageview);
        mediaName = (TextView) findViewOrNull(R.id.media_name_tv);
        contentTv = (TextView) findViewOrNull(R.id.subscribed_content_tv);
        timeTv = (TextView) findViewOrNull(R.id.subscribed_time_tv);
        unreadTv = (TextView) findViewOrNull(R.id.subscribed_unread_tv);
    }

    public void bind(final NewsMedia media, final SubscribeAdapter.OnMediaClickListener listener) {
        if (media.mediaType == 3) {
            return;
        }
        ImageDisplayer.getInstance().showWithOptions(media.iconUrl, mediaImage,
                ImageOptions.getMediaOptions());
        mediaName.setText(media.title);
        timeTv.setText(UtcRelativeTimeFormatter.getInstance().formatTimestamp(media.time));
        contentTv.setText(media.articleTitle);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaName.getLayoutParams();
        // With 3 unread items, the badge shows the new_stories text formatted with 3 and the name
        // gets the dimension-based right margin. With 0, the badge is hidden and the margin is 0.
        if (media.count > 0) {
            unreadTv.setVisibility(View.VISIBLE);
            // set margin
            int margin = (int) getContext().getResources().getDimension(R.dimen.subscribe_name_right_margin);
            params.rightMargin = margin;
            // set count
            String count = getContext().getString(R.string.new_stories, media.count);
            unreadTv.setText(count);
        } else {
            // set margin
            params.rightMargin = 0;
            unreadTv.setVisibility(View.GONE);
        }
        // The layout params are edited in place and then set again so the new margin takes effect.
        mediaName.setLayoutParams(params);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMediaClick(media);
                }
            }
        });
    }
}
