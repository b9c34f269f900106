/*
 * Finds a news item's picture through a chain of caches, renders it into a share image through
 * ShareImageRenderer, and then either adds that file to the device gallery or hands a share URI to
 * SharePresenter for WhatsApp. Both public entry points render on a new plain thread and post the
 * outcome to the main looper, so they return to the caller at once. insertIntoGallery runs on that
 * worker thread, before the main-thread toast and callback.
 */
package com.belvalin.utils.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.imagecache.BitmapMemoryCache;
import com.belvalin.mvp.ui.main.newslist.presenter.action.SharePresenter;
import com.belvalin.utils.share.ShareUris;
import com.belvalin.utils.toast.ToastUtils;
import com.belvalin.res.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.simple.imagebrowser.util.ImageUrlHasher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NewsImageSaver {

    /**
     * Tries sources in order: the loader's memory cache, the loader's disk cache file decoded
     * directly, a blocking load, and then BitmapMemoryCache keyed by newsId. Because of the
     * blocking load, it must be called off the main thread. If every source yields null,
     * renderShareImage receives null and returns null.
     */
    public static File prepareShareImage(
            Context context, NewsItem newsItem, String newsImageUrl, String fileKey
    ) {
        Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(newsImageUrl);

        if (bitmap == null) {
            File file = ImageLoader.getInstance().getDiskCache().get(newsImageUrl);

            // A disk cache entry whose file no longer exists is skipped rather than decoded.
            if (file != null && file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }

            if (bitmap == null) {
                bitmap = ImageLoader.getInstance().loadImageSync(newsImageUrl);
            }
            if (bitmap == null) {
                bitmap = BitmapMemoryCache.getInstance().getBitmap(newsItem.newsId);
            }
        }

        return ShareImageRenderer.renderShareImage(newsItem, context, bitmap, fileKey);
    }


    /**
     * Returns without calling the callback if the URL is empty or the context or item is null.
     * Otherwise the callback gets false when no file was rendered, and true otherwise.
     */
    public static void saveNewsImage(
            final Context context, final NewsItem newsItem,
            final String newsImageUrl, final String fileKey,
            final BooleanCallback callback
    ) {
        if (TextUtils.isEmpty(newsImageUrl) || context == null || newsItem == null){
            Log.e("", "### downloadNewsImage null -> return ");
            return ;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                // Only rendering uses the application context; the gallery insert and the toast
                // below use the caller's context.
                final File file = prepareShareImage(
                        context.getApplicationContext(), newsItem, newsImageUrl, fileKey
                );

                // Runs on the worker thread, so the content resolver insert and any byte copy stay
                // off the main thread.
                insertIntoGallery(context, file);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null) {
                            ToastUtils.showShortToast(
                                    context, R.string.image_saved_to_gallery
                            );
                        }

                        if (callback != null) {
                            // The first argument is always null, and the boolean reports only
                            // whether a file was rendered, not whether the gallery insert
                            // succeeded.
                            callback.onResult(null, file != null);
                        }
                    }
                });
            }
        };

        thread.start();
    }

    /**
     * The file key is the hash of the URL, so repeated shares of one URL write the same file name.
     * The presenter is attached on the caller's thread before the worker starts.
     */
    public static void shareToWhatsApp(
            final Context context, final NewsItem newsItem, final String newsImageUrl
    ) {
        final Context appContext = context.getApplicationContext();
        final SharePresenter presenter = new SharePresenter();
        presenter.attach(context, null);

        Thread thread = new Thread() {
            @Override
            public void run() {
                final File file = prepareShareImage(
                        appContext, newsItem, newsImageUrl, ImageUrlHasher.hash(newsImageUrl)
                );

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // If rendering failed, the presenter is still called, with a null URI.
                        Uri uri = null;
                        
                        if (file != null) {
                            // Passing no intent means ShareUris adds no grant flags here.
                            uri = ShareUris.getShareUri(appContext, file, null);
                        }

                        presenter.shareToWhatsApp(newsItem, uri);
                    }
                });
            }
        };

        thread.start();
    }


    /**
     * A null or missing file is skipped without notice. All three timestamps get the same moment:
     * added and modified in seconds, taken in milliseconds.
     */
    private static void insertIntoGallery(Context context, File file) {
        if (file == null || !file.exists()) return;

        final long currentTimeMillis = System.currentTimeMillis();

        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, file.getName());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        // The added and modified columns take seconds, so for example 5,432 ms is stored as 5.
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, currentTimeMillis / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, currentTimeMillis / 1000);
        // From Android 10 the gallery takes no path: the image's bytes are written to its entry.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        }
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, currentTimeMillis);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, getMimeType(file.getAbsolutePath()));

        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        // insert can return null, and in that case nothing is copied.
        Uri entry = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // On Q and later the entry carries no path, so the file's bytes are streamed into it in 8
        // KB chunks.
        if (entry != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(entry)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream; the loop also stops on a zero-length read.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Lowercases the whole path before matching, and no dot is required, so "photo.PNG" gives
     * image/png. Anything unmatched defaults to image/jpeg.
     */
    private static String getMimeType(String fileName) {
        String fileNameLowerCase = fileName.toLowerCase();

        if (fileNameLowerCase.endsWith("jpg")) {
            return "image/jpeg";
        }
        if (fileNameLowerCase.endsWith("jpeg")) {
            return "image/jpeg";
        }
        if (fileNameLowerCase.endsWith("png")) {
            return "image/png";
        }
        if (fileNameLowerCase.endsWith("gif")) {
            return "image/gif";
        }

        return "image/jpeg";
    }
}
