/*
 * Shows a joke card: a title plus one image sized by ImageSizeCalculator, with a type badge once a
 * GIF has loaded. bind does not call the parent bind. Instead it sets the title, stores the
 * position and item, fills the image, and creates the action bar on first use. Tapping the image
 * starts a ReadRecorder, then opens a GIF preview dialog for GIFs or an image browser with share
 * and save actions for other images. Dismissing either dialog finishes the recorder with 1f and
 * "main".
 */
package com.belvalin.adapters.vh.recycler.news.image;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvalin.adapters.images.NewsImageAdapter;
import com.belvalin.adapters.vh.recycler.news.sizing.ImageSizeCalculator;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.ClickListener;
import com.belvalin.dialog.GifPreviewDialog;
import com.belvalin.mvp.ui.image.ImageMenuProvider;
import com.belvalin.mvp.ui.main.newslist.utils.FadeInBitmapDisplayer;
import com.belvalin.news.ReadRecorder;
import com.belvalin.res.R;
import com.belvalin.utils.ClipboardUtils;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.image.NewsImageSaver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.simple.imagebrowser.ImageBrowserDialog;
import com.simple.imagebrowser.util.ImageUrlHasher;

public class NewsJokeViewHolder extends NewsImageViewHolder {

    public ImageView typeImageView;
    /**
     * Static, filled once by the first instance from DeviceInfo.getDensityDpi; -1 means unset.
     */
    private static int screenWidth = -1;
    /**
     * Built lazily and shared: memory and disk caching, RGB_565 bitmaps, the joke placeholder for
     * loading and failure, and a 600 ms fade-in.
     */
    private static DisplayImageOptions jokeOptions;
    private int position;
    /**
     * Recorder for the latest tap; replaced on each tap and finished by dismissListener.
     */
    private ReadRecorder browserTracker;

    public NewsJokeViewHolder(View itemView) {
        super(itemView);
        // Replaces the view found by the parent constructor, so every inherited load targets the
        // joke image view.
        imageView = (ImageView) findViewOrNull(R.id.news_joke_imageview);
        typeImageView = (ImageView) findViewOrNull(R.id.news_joke_imagetype);

        if (screenWidth < 0) {
            screenWidth = DeviceInfo.getDensityDpi(getContext());
        }
    }

    private void resizeImage(ImageView imageView, ImageItem image) {
        Point size = ImageSizeCalculator.getInstance().calculateSize(getContext(), image);
        // The cast requires FrameLayout params; the calculated point becomes the view's exact
        // width and height.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        params.width = size.x;
        params.height = size.y;
        imageView.setLayoutParams(params);
    }

    /**
     * Hides the badge on every bind; loadingListener shows it again when a GIF finishes loading,
     * so a recycled view does not keep a stale badge.
     */
    private void updateTypeVisibility(ImageItem item) {
        typeImageView.setVisibility(View.GONE);
    }

    /**
     * Shared by both dialogs, so either dismissal finishes the recorder from the latest tap;
     * nothing happens if no tap has occurred yet.
     */
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (browserTracker != null) {
                browserTracker.finish(1f, "main");
            }
        }
    };

    private void showDialog(ImageItem item) {
        GifPreviewDialog dialog = new GifPreviewDialog(getContext());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setItem(item);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    ImageLoadingListener loadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            typeImageView.setImageResource(R.drawable.image_type);
            typeImageView.setVisibility(View.VISIBLE);
        }
    };

    private void onBindExtra(NewsItem item) {
        // item.images must not be null here; an empty list hides the image view.
        if (item.images.size() > 0) {
            ImageItem image = getFirstImage(item);
            imageView.setVisibility(View.VISIBLE);
            updateTypeVisibility(image);
            resizeImage(imageView, image);
            // Only GIFs get loadingListener, so only GIFs show the badge.
            loadImage(image.url, imageView, image.isGif() ? loadingListener : null);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a recorder from the bound item and position and stamps its start time before any
     * dialog opens. It then picks the GIF dialog or the browser by the first image and marks the
     * item as clicked on the action bar.
     */
    private void isOfflineRecommended(final NewsItem newsItem) {
        ImageItem item = newsItem.images.get(0);

        browserTracker = new ReadRecorder(this.newsItem, position);
        browserTracker.setStartTime(System.currentTimeMillis());

        if (item.isGif()) {
            showDialog(item);
        } else {
            openBrowser(newsItem);
        }
        actionBar.markClicked(newsItem);
    }

    private void openBrowser(NewsItem newsItem) {
        ImageBrowserDialog imageDialog = new ImageBrowserDialog(getContext(), 0, new ImageMenuProvider(getContext()));
        // The item's thumbnails are overwritten with its image list before the item is handed to
        // the adapter.
        newsItem.thumbnails = newsItem.images;
        imageDialog.setAdapter(new NewsImageAdapter(getContext(), newsItem));
        imageDialog.setOnDismissListener(dismissListener);
        imageDialog.setListener(new ImageBrowserDialog.ActionListener() {
            @Override
            public void onShare(String imageUrl) {
                NewsImageSaver.shareToWhatsApp(getContext(), NewsJokeViewHolder.this.newsItem, imageUrl);
            }

            @Override
            public void onSave(String imageUrl) {
                // The saved image is keyed by ImageUrlHasher.hash of its URL, and no callback is
                // passed.
                NewsImageSaver.saveNewsImage(getContext(), NewsJokeViewHolder.this.newsItem, imageUrl, ImageUrlHasher.hash(imageUrl), null);
            }
        });
        imageDialog.show();
    }

    @Override
    protected DisplayImageOptions getDisplayImageOptions() {
        if (jokeOptions == null) {
            jokeOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .showImageOnLoading(getLoadingPlaceholder())
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnFail(getLoadingPlaceholder())
                    .displayer(new FadeInBitmapDisplayer(600))
                    .build();
        }
        return jokeOptions;
    }

    @Override
    protected int getLoadingPlaceholder() {
        return R.drawable.imageloading_joke;
    }

    @Override
    public void bind(int position, NewsItem item) {
        // super.bind is not called, so the parent's first-image load and type-17 report do not
        // run; onBindExtra loads the image instead.
        titleView.setText(ClipboardUtils.getInstance().formatText(item.title));
        this.position = position;
        this.newsItem = item;
        onBindExtra(item);

        // The action bar is created once per holder and rebound to each item.
        if (actionBar == null) {
            actionBar = createDelegate();
        }
        actionBar.bind(item, position);
    }

    @Override
    public void setClickHandler(final NewsItem newsItem, ClickListener<NewsItem> listener) {
        // No click listener is set for items without images.
        if (newsItem.images.size() > 0) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    isOfflineRecommended(newsItem);
                }
            });
        }
    }
}
