/*
 * Renders NewsItem rows with holders from the shared NewsViewHolderPool, replacing the base
 * class's inflate-and-tag path. Each bind sets the title, its color and the play icon, and picks
 * an image: the first image, else the first thumbnail, else a default. On mobile with the
 * large-image setting it always uses the default. A click forwards the position to an
 * OnItemClickListener and greys the title. Images load through ImageDisplayer with a listener that
 * holds the target view only weakly.
 */
package com.belvalin.adapters.list.news;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.adapters.list.BaseListAdapter;
import com.belvalin.app.ImageDisplayer;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppSettings;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.news.NetworkMonitor;
import com.belvalin.utils.FontSizeManager;
import com.belvalin.res.R;
import com.belvalin.widgets.image.TopCenterCropImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

public class NewsListAdapter extends BaseListAdapter<NewsItem, NewsViewHolder> {

    /**
     * Public and static; the first constructor call sets both while titleColor is still -1.
     */
    public static int titleColor = -1;
    public static int greyColor = -1;
    private AdapterView.OnItemClickListener onItemClickListener;
    private NewsItem referenceItem;
    protected NetworkMonitor networkMonitor = BelvaLinApp.getInstance().getDataManager();

    public NewsListAdapter() {

        if (titleColor == -1) {
            titleColor = Color.parseColor("#222222");
            greyColor = Color.parseColor("#999999");
        }
    }

    private void applyGreyColor(TextView view) {
        if (view != null) {
            view.setTextColor(greyColor);
        }
    }

    /**
     * True on a mobile network with the large-image setting on; bind then shows the placeholder
     * and loads no picture.
     */
    private boolean isMobileLargeImageMode() {
        return networkMonitor.isMobile() && AppSettings.getInstance().isLargeImage();
    }

    @Override
    protected NewsViewHolder createViewHolder(ViewGroup parent, NewsItem tag) {
        return null;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    protected void bindViewHolder(final NewsViewHolder holder, final int position, NewsItem item) {
        holder.titleView.setTextColor(titleColor);
        holder.titleView.setText(item.title);
        // The play icon shows only for live-video or YouTube items.
        if (!item.isLiveVideo() && !item.isYoutube()) {
            holder.playView.setVisibility(View.GONE);
        } else {
            holder.setPlayVisible(true);
        }

        FontSizeManager.getInstance().applyTextSize(holder.titleView);
        final TopCenterCropImageView imageView = holder.imageView;
        if (isMobileLargeImageMode()) {
            imageView.setImageResource(R.drawable.news_no_image_default);
        } else {
            if (item.images != null && item.images.size() > 0) {
                loadImage(item.images.get(0).original.url, imageView);
            } else if (item.thumbnails != null && item.thumbnails.size() > 0) {
                loadImage(item.thumbnails.get(0).original.url, imageView);
            } else {
                imageView.setImageResource(R.drawable.news_no_image_default);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // The parent is null and the id is 0, so only the view and the position carry
                    // data.
                    onItemClickListener.onItemClick(null, view, position, 0);
                }
                // The grey title lasts only until the next bind, which resets it to titleColor.
                applyGreyColor(holder.titleView);
            }
        });
    }

    public void setReferenceItem(NewsItem referenceItem) {
        this.referenceItem = referenceItem;
    }

    /**
     * On OutOfMemoryError the memory cache is cleared and the view keeps whatever image it had.
     */
    protected void loadImage(String url, ImageView view) {
        try {
            ImageDisplayer.getInstance().showWithListener(url, view, createImageOptions(), new ImageLoadListener(view));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ImageDisplayer.getInstance().clearMemory();
        }
    }

    /**
     * Subclasses can override this to use other display options for loadImage.
     */
    protected DisplayImageOptions createImageOptions() {
        return ImageOptions.getRotatingColorOptions();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored. Each call takes a holder from the pool, or builds a fresh one
        // when the pool is empty.
        NewsViewHolder holder = NewsViewHolderPool.getInstance().obtain(position, parent);
        NewsItem item = getItem(position);
        // recTag and reason are written into the list item itself, so the copied values stay in
        // mItems.
        if (referenceItem != null) {
            item.recTag = referenceItem.recTag;
            item.reason = referenceItem.reason;
        }
        bindViewHolder(holder, position, item);

        return holder.itemView;
    }

    /**
     * The weak reference keeps a pending load from holding the view alive. On completion the
     * bitmap is set only if the view still exists.
     */
    private static class ImageLoadListener implements ImageLoadingListener {

        WeakReference<ImageView> imageViewRef;

        public ImageLoadListener(ImageView imageView) {
            this.imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (imageViewRef.get() != null) {
                imageViewRef.get().setImageBitmap(loadedImage);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }
    }

}
