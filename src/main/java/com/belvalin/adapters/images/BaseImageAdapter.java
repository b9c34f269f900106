/*
 * Loads one pager page's image through the shared Universal Image Loader instance and keeps the
 * holder's progress bar in step with that load. Subclasses call loadImage from their binding code
 * and may override the two empty hooks, which run just before the progress bar is shown and just
 * before the loaded bitmap is placed in the photo view.
 */
package com.belvalin.adapters.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.simple.imagebrowser.adapter.PhotoPagerAdapter;

import java.util.List;

public abstract class BaseImageAdapter<T> extends PhotoPagerAdapter<T> {

    public BaseImageAdapter(Context context, List<T> items) {
        super(context, items);
    }

    protected void loadImage(final ViewHolder holder, int position, String url) {
        // The progress bar is hidden on completion, failure and cancellation alike, so it stays
        // visible only while a request is in flight.
        final ImageLoadingListener listener = new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUrl, View view, Bitmap bitmap) {
                // The hook runs before the bitmap is set on the photo view and handed to
                // setBitmap, so an override sees the view's earlier content.
                onImageLoaded(holder, bitmap);
                holder.photoView.setImageBitmap(bitmap);
                setBitmap(bitmap);
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                onLoadStarted(holder);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        };

        DisplayImageOptions options = ImageOptions.getRotatingColorOptions();
        ImageLoader.getInstance().displayImage(url, holder.photoView, options, listener);
    }

    /**
     * Empty by default; called from onLoadingStarted before the progress bar is made visible.
     */
    protected void onLoadStarted(ViewHolder viewHolder) {
    }

    protected void onImageLoaded(ViewHolder viewHolder, Bitmap bitmap) {
    }
}
