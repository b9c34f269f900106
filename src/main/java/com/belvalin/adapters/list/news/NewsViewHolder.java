/*
 * Holds one news row's title, image and play-icon views, looked up from its layout, plus a divider
 * view created separately. It tags the row view with itself. recyclable tells NewsViewHolderPool
 * whether the holder may go back into the pool.
 */
package com.belvalin.adapters.list.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.adapters.viewholder.base.BaseViewHolder;
import com.belvalin.res.R;
import com.belvalin.widgets.ListLinearLayout;
import com.belvalin.widgets.image.TopCenterCropImageView;

public class NewsViewHolder extends BaseViewHolder {

    public TextView titleView;
    public TopCenterCropImageView imageView;
    public ImageView playView;
    public View dividerView;

    /**
     * Holders built by prefill keep true; obtain sets false on the holders it builds when the pool
     * is empty.
     */
    boolean recyclable = true;

    public NewsViewHolder(View convertView) {
        super(convertView);
        titleView = findView(R.id.news_item_title_tv);
        imageView = findView(R.id.news_item_image_iv);
        playView = findView(R.id.news_item_play_iv);
        dividerView = ListLinearLayout.createDividerView(context, 0f, 0f);

        convertView.setTag(this);
    }

    // 设置youtube封面视频播放图标
    public void setPlayVisible(boolean isVisible) {
        // Hiding also clears the icon's bitmap; showing sets the video-play drawable again.
        if (isVisible) {
            playView.setVisibility(View.VISIBLE);
            playView.setImageResource(R.drawable.news_video_play);
        } else {
            playView.setImageBitmap(null);
            playView.setVisibility(View.GONE);
        }
    }
}
