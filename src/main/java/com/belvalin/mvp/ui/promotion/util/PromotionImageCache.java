/*
 * Keeps promotion images as PNG files in the app's prom_images cache directory, named by a hash of
 * the image URL. preloadShareImage loads the share image into memory and, once it arrives, writes
 * it to disk on a background thread. getShareImageUri later turns that file into a shareable Uri
 * and returns null until the file exists. saveImage and deleteStaleImages use an optional name
 * suffix to keep one current variant of an image and remove the others.
 */
package com.belvalin.mvp.ui.promotion.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.belvalin.SdkCore;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.utils.share.ShareUris;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.simple.imagebrowser.util.ImageUrlHasher;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class PromotionImageCache {

    /**
     * storeFolder is a file-name suffix, not a directory: with hash h and storeFolder "v2" the
     * file is h_v2.png, and with an empty one it is h.png.
     */
    public static File getImageFile(String url, String storeFolder) {
        File cacheFolder = StorageUtils.getOwnCacheDirectory(BelvaLinApp.getInstance(), "prom_images");
        if (!TextUtils.isEmpty(storeFolder))
            return new File(cacheFolder + File.separator + ImageUrlHasher.hash(url) + "_" +storeFolder + ".png");
        else
            return new File(cacheFolder + File.separator + ImageUrlHasher.hash(url) + ".png");
    }

    public static void preloadShareImage() {
        // Must equal the URL in getShareImageUri, since both map to the same cache file through
        // getImageFile.
        String imageUrl = "http://static.promo.example/p/images/ws.png";
        ImageLoader.getInstance().loadImage(imageUrl, ImageOptions.getMemoryOnlyOptions(), new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Nothing is saved when the loader delivers no bitmap.
                if (null != bitmap)
                    saveImageAsync(imageUrl, bitmap);
            }
        });
    }

    /**
     * 新开线程保存图片
     */
    public static void saveImageAsync(final String url, final Bitmap bitmap) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The empty suffix puts the file where getShareImageUri looks; a file that
                    // cannot be opened is only printed, not reported.
                    saveImage(url, "", bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 同步保存图片
     */
    public static boolean saveImage(String url, String storeFolder, Bitmap bitmap) throws FileNotFoundException {
        File file = getImageFile(url, storeFolder);
        // delete an existing image larger than 100 bytes
        if (file.exists() && file.length() > 100) {
            file.delete();
        }

        // An 8192-byte buffer (32 × 256) batches the compressor's writes.
        int bufferSize = 32 * 256;
        OutputStream os = new BufferedOutputStream(new FileOutputStream(file), bufferSize);
        try {
            // PNG is lossless, so the quality value 70 does not change the output. The result is
            // false if compression fails, and the stream is closed either way.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 70, os);
        } finally {
            IoUtils.closeSilently(os);
        }
    }


    public static Uri getShareImageUri() {
        String imageUrl = "http://static.promo.example/p/images/ws.png";
        File imageFile = getImageFile(imageUrl, "");

        if (imageFile != null && imageFile.exists()) {
            return ShareUris.getShareUri(SdkCore.getAppContext(), imageFile, null);
        }

        return null;
    }

    /**
     * 清除该图片的其他版本
     */
    public static File deleteStaleImages(String url, String storeFolder) {
        // For hash h and storeFolder "v2", keeps h_v2.png and deletes any other file whose name
        // starts with h, such as h.png or h_v1.png. Any exception while listing or deleting is
        // printed, and the target File is still returned.
        File cacheFolder = StorageUtils.getOwnCacheDirectory(BelvaLinApp.getInstance(), "prom_images");
        File targetImage = getImageFile(url, storeFolder);

        try {
            if (cacheFolder.isDirectory()) {
                File[] files = cacheFolder.listFiles();
                if (null != files && files.length > 0) {
                    String _nameHash = ImageUrlHasher.hash(url);

                    for (int i = 0; i < files.length; i++) {
                        File currFile = files[i];
                        String currFileName = currFile.getName();
                        if (currFileName.startsWith(_nameHash) && !targetImage.getName().equals(currFileName)) {
                            Log.e("", "### delete file : " + currFile.getName());
                            currFile.delete();
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return targetImage;
    }
}
