/*
 * Loads a bitmap through the shared Universal Image Loader instance and reports both outcomes to
 * the caller's listener through onLoadingComplete. An empty URL is swapped for a bundled drawable
 * URI before loading. A failed load is answered with a decoded fallback resource. Subclasses must
 * set context before a load can fail, because the failure path reads resources from it.
 */
package com.belvalin.push.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.res.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BaseImageLoader {
    public static final int defaultImageResId = R.drawable.notify_news_loading;
    public static final String defaultImageUri = "drawable://" + defaultImageResId;
    public static final DisplayImageOptions displayOptions = ImageOptions.getDefaultOptions();
    protected Context context;

    protected void loadImage(final String imageUrl, ImageSize imageSize, final int defaultImageResId, final SimpleImageLoadingListener listener) {
        // The empty-URL fallback always uses the static default URI, even when a different
        // defaultImageResId is passed in.
        String uri = TextUtils.isEmpty(imageUrl) ? defaultImageUri : imageUrl;
        ImageLoader.getInstance().loadImage(uri, imageSize, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (listener != null) {
                    listener.onLoadingComplete(imageUri, view, loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (listener != null) {
                    // Failure is turned into success: the fallback resource is decoded and passed
                    // to onLoadingComplete, so the caller's onLoadingFailed is never invoked. With
                    // a null listener, both outcomes are ignored.
                    Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), defaultImageResId);
                    listener.onLoadingComplete(imageUri, view, defaultBitmap);
                }
            }
        });
    }

    protected void loadImageWithDefault(String imagePath, ImageSize imageSize, SimpleImageLoadingListener listener) {
        loadImage(imagePath, imageSize, defaultImageResId, listener);
    }
}
