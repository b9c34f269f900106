/*
 * Builds memory-cache keys that join an image URL with the target size of the view it will fill,
 * falling back to 200x200 when the view gives no size; a null or empty URL yields an empty key.
 */
package com.belvalin.imagecache;

import android.text.TextUtils;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public final class CacheKeyUtils {

    private static final ImageSize defaultSize = new ImageSize(200, 200);

    public static String generateKey(String url, ImageAware imageAware) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(imageAware, defaultSize);
        return MemoryCacheUtils.generateKey(url, targetSize);
    }
}
