/*
 * Base holder for a news card with one leading image, loaded through a chain of caches. bind runs
 * the parent bind, loads the item's first image and, for type-17 items, reports an impression.
 * loadImage tags the view with its URL and tries, in order, the image loader's memory cache, a
 * separate bitmap memory cache, and then a local file or a network display. Preload callbacks
 * paint only while the view's tag still matches, so a recycled view is not overwritten by a stale
 * load. Subclasses swap the display options, the placeholder and which image counts as first.
 */
package com.belvalin.adapters.vh.recycler.news.image;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belvalin.adapters.vh.recycler.news.OfflineNewsViewHolder;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.app.ImageDisplayer;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.imagecache.AsyncImageLoader;
import com.belvalin.imagecache.BitmapMemoryCache;
import com.belvalin.imagecache.CacheKeyUtils;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.news.NetworkMonitor;
import com.belvalin.res.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class NewsImageViewHolder extends OfflineNewsViewHolder {
    /**
     * News view with image holder
     */

    public ImageView imageView = null;
    /**
     * The "hot" flag over the card, when a layout has one; video cards hide it.
     */
    protected View flagHotView = null;
    protected NetworkMonitor readLogger = BelvaLinApp.getInstance().getDataManager();

    public NewsImageViewHolder(View itemView) {
        this(itemView, false);
    }

    /**
     * visited is stored on the base; NewsSingleImageViewHolder resets it on each bind.
     */
    public NewsImageViewHolder(View itemView, boolean visited) {
        super(itemView);
        imageView = (ImageView) findViewOrNull(R.id.news_imageview);
        this.visited = visited;
    }

    /**
     * Loads the bitmap with no target view. On completion it paints the bitmap, and on failure the
     * color placeholder, but only while the view's tag still equals this URL; a view rebound to
     * another item keeps its new image.
     */
    private void preloadImage(final String imageUrl) {
        ImageDisplayer.getInstance().loadBitmap(imageUrl, null, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                if (imageView != null && ImageDisplayer.isViewTagMatching(imageView, imageUrl)) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingFailed(String url, View view, FailReason reason) {
                if (imageView != null && ImageDisplayer.isViewTagMatching(imageView, imageUrl)) {
                    imageView.setImageResource(R.drawable.imageloading_color_1);
                }
            }
        });
    }

    /**
     * The local path comes from the bound item's first image. With one, the file is displayed
     * first and, on success or failure, the network preload runs to refresh it; without one, the
     * URL is displayed directly with rotating-color options.
     */
    private void loadImageWithCache(final String imageUrl, ImageView imageView) {
        ImageItem image = getFirstImage(newsItem);
        if (image.hasLocalPath()) {
            AsyncImageLoader.getInstance().display(imageUrl, image.getLocalPath(), imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    preloadImage(imageUrl);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    preloadImage(imageUrl);
                }
            });
        } else {
            ImageDisplayer.getInstance().showWithOptions(imageUrl, imageView, ImageOptions.getRotatingColorOptions());
        }
    }

    private void onBindExtra(NewsItem item) {
        // For type 17 only, reports a show event with appInfo.version under "article_list"; other
        // types do nothing.
        if (item.type == 17) {
            AnalyticsEvents.updateShow(item.appInfo.version, "article_list");
        }
    }

    @Override
    public View getExtraView() {
        return imageView;
    }

    @Override
    protected void initColors() {
        // -1 marks colors not yet resolved, so they are set once: white for titles and the
        // no-image read color.
        if (titleColor == -1) {
            titleColor = Color.WHITE;
            readColor = getContext().getResources().getColor(R.color.news_no_img_title_readed_color);
        }
    }

    protected DisplayImageOptions getDisplayImageOptions() {
        return ImageOptions.getRotatingColorOptions();
    }

    protected int getLoadingPlaceholder() {
        return ImageOptions.getDefaultLoadingColor();
    }

    @Override
    public void bind(int position, NewsItem item) {
        super.bind(position, item);
        // getFirstImage never returns null, so reading url here is safe even when the item has no
        // images.
        loadImage(getFirstImage(item).url, imageView);
        onBindExtra(item);
    }

    protected void loadImage(String imageUrl, ImageView imageView) {
        loadImage(imageUrl, imageView, null);
    }

    protected void loadImage(String imageUrl, ImageView imageView, ImageLoadingListener listener) {
        // A null view, an empty URL or the literal "null" loads nothing; the view is cleared and
        // its tag reset so an earlier load does not paint it.
        if (imageView == null || TextUtils.isEmpty(imageUrl)) {
            clearImage(imageView);
            return;
        } else if ("null".equalsIgnoreCase(imageUrl)) {
            clearImage(imageView);
            return;
        }
        if (imageView != null) {
            // The tag is the URL that the preload callbacks compare against before painting.
            imageView.setTag(imageUrl);
        }
        try {
            ImageViewAware imageViewAware = new ImageViewAware(imageView);
            String memoryCacheKey = CacheKeyUtils.generateKey(imageUrl, imageViewAware);
            // First tier: a hit in the image loader's memory cache, under the key CacheKeyUtils
            // builds for this URL and view, is displayed through the loader with the subclass
            // options and caller listener.
            if (ImageLoader.getInstance().getMemoryCache().get(memoryCacheKey) != null) {
                ImageDisplayer.getInstance().showWithListener(imageUrl, imageView, getDisplayImageOptions(), listener);
            } else {
                // Second tier: a bitmap held by BitmapMemoryCache is shown at once, and a network
                // preload still runs to replace it.
                Bitmap bitmap = BitmapMemoryCache.getInstance().getBitmap(imageUrl);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    preloadImage(imageUrl);
                } else {
                    loadImageWithCache(imageUrl, imageView);
                }
            }
        } catch (OutOfMemoryError oom) {
            ImageDisplayer.getInstance().clearMemory();
        }
    }

    /**
     * Cancels any pending display for the view before clearing it, so a late result cannot repaint
     * it.
     */
    private void clearImage(ImageView view) {
        if (view == null) {
            return;
        }
        ImageLoader.getInstance().cancelDisplayTask(view);
        view.setTag(null);
        view.setImageDrawable(null);
    }

    protected ImageItem getFirstImage(NewsItem newsItem) {
        // Falls back to a new ImageItem for a null item, a null list or an empty list, so callers
        // never receive null.
        return (newsItem != null && newsItem.images != null && newsItem.images.size() > 0) ? newsItem.images.get(0) : new ImageItem();
    }
}
