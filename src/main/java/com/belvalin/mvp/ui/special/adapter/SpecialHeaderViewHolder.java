/*
 * Binds the header row of a topic list. It shows the item's source name, or hides the text when
 * the name is empty, and loads the first thumbnail into a cover image whose height is scaled to
 * the screen width. Views are looked up once in the constructor, and clicks are not forwarded to
 * the listener.
 */
package com.belvalin.mvp.ui.special.adapter;

import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.app.ImageDisplayer;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.ClickListener;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;

import java.util.List;

public class SpecialHeaderViewHolder extends NewsViewHolder {
    private ImageView coverImage;
    private TextView contentText;

    public SpecialHeaderViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    // Scales the image height to the screen width, keeping the aspect ratio
    private void resizeImage(ImageView imageView, ImageItem image) {
        // A zero or negative width is skipped, which also avoids dividing by zero; the view then
        // keeps its current layout height.
        if (image.width <= 0) return;
        final Point point = DeviceInfo.getScreenSize(getContext());
        // Example: a 600 by 300 image on a 1080 px wide screen gives 300 * 1080 / 600 = 540 px.
        // The product is computed in int before the division.
        final int height = image.height * point.x / image.width;
        imageView.getLayoutParams().height = height;
    }

    private void loadImage(String imageUrl, ImageView imageView) {
        ImageDisplayer.getInstance().showWithOptions(imageUrl, imageView,
                ImageOptions.getRotatingColorOptions());
    }

    private void bindViews(View view) {
        coverImage = (ImageView) view.findViewById(R.id.iv_special_image);
        contentText = (TextView) view.findViewById(R.id.tv_special_content);
    }

    private void showContent(NewsItem news) {
        String appName = news.getSourceName();
        if (TextUtils.isEmpty(appName)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(appName);
        }
    }

    @Override public void bind(int position, final NewsItem news) {
        if (news == null) return;
        showContent(news);
        final List<ImageItem> images = news.thumbnails;
        if (images != null) {
            // Null or empty thumbnails leave the cover image and its height as they were.
            if (images.size() == 0) return;
            final ImageItem first = images.get(0);
            resizeImage(coverImage, first);
            loadImage(first.url, coverImage);
        }
    }

    @Override protected void notifyClick(NewsItem itemData, ClickListener<NewsItem> listener) {
    }
}
