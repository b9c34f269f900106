/*
 * Warms an image cache for the first count news items. For each image whose URL is not yet cached,
 * it decodes a bitmap from the item's local path through BitmapUtils and stores it under that URL.
 */
package com.belvalin.utils.storage;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.utils.BitmapUtils;
import com.belvalin.utils.ListUtils;

import java.util.List;

public final class ImagePreloader {
    public static void preloadImages(List<NewsItem> newsItems, ImageLoader.ImageCache imageCache, int count) {
        if (ListUtils.isNotEmpty(newsItems) && imageCache != null) {
            // A count above the list size is capped at the size, and a count of zero or less loads
            // nothing.
            int upper = Math.min(count, newsItems.size());
            for (int i = 0; i < upper; i++) {
                List<ImageItem> imageItems = newsItems.get(i).images;
                for (ImageItem item : imageItems) {
                    Bitmap bitmap = imageCache.getBitmap(item.url);
                    if (bitmap == null) {
                        bitmap = BitmapUtils.decodeBase64Bitmap(item.getLocalPath());
                        if (bitmap != null) {
                            imageCache.putBitmap(item.url, bitmap);
                        }
                    }
                }
            }
        }
    }
}
