/*
 * Decodes Base64 image strings into bitmaps on a background thread and shows them in ImageViews on
 * the main thread, checking the shared BitmapMemoryCache before decoding. display tags the view
 * with the cache key before queuing work. The main-thread step sets the bitmap only if the view
 * still carries that key, so a view reused for another key keeps its newer image. preload runs the
 * same cache-or-decode step without a view and passes the bitmap to the listener. All work goes
 * through one single-thread executor, so jobs run one at a time in the order they were submitted.
 */
package com.belvalin.imagecache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belvalin.app.ImageDisplayer;
import com.belvalin.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AsyncImageLoader {

    /**
     * One worker thread: decodes never overlap, and each job waits behind every earlier one.
     */
    protected static ExecutorService executor = Executors
            .newSingleThreadExecutor();
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static volatile AsyncImageLoader instance;

    private AsyncImageLoader() {
    }

    /**
     * Returns the cached bitmap for the key, else decodes the Base64 text and caches the result if
     * it is non-null; a failed decode returns null and caches nothing.
     */
    private Bitmap loadBitmap(String cacheKey, String base64) {

        Bitmap bitmap = BitmapMemoryCache.getInstance().getBitmap(cacheKey);

        if (bitmap == null) {
            bitmap = BitmapUtils.decodeBase64Bitmap(base64);

            if (bitmap != null) {
                BitmapMemoryCache.getInstance().putBitmap(cacheKey, bitmap);
            }
        }

        return bitmap;
    }

    public static AsyncImageLoader getInstance() {
        if (instance == null) {
            synchronized (AsyncImageLoader.class) {
                if (instance == null) {
                    instance = new AsyncImageLoader();

                }
            }
        }

        return instance;
    }

    private void displayBitmap(final ImageView view, final String cacheKey,
                               String base64, final ImageLoadingListener listener) {
        final Bitmap bitmap = loadBitmap(cacheKey, base64);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Drops the result if the view was re-tagged with another key while this job was
                // queued.
                if (ImageDisplayer.isViewTagMatching(view, cacheKey)) {
                    view.setImageBitmap(bitmap);
                    if (listener != null) {
                        listener.onLoadingComplete("", view, bitmap);
                    }
                }
            }
        });
    }

    private void notifyEmpty(final ImageLoadingListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadingComplete("", null, null);
                }
            }
        });
    }

    public void display(final String cacheKey, final String base64,
                        final ImageView view, final ImageLoadingListener listener) {
        // A null view or empty key returns at once, and the listener is never called.
        if (view == null
                || TextUtils.isEmpty(cacheKey)) {
            return;
        }

        view.setTag(cacheKey);

        executor.submit(new Runnable() {
            @Override
            public void run() {

                if (!TextUtils.isEmpty(base64)) {
                    displayBitmap(view, cacheKey, base64, listener);
                } else {

                    // Empty Base64 still reports completion, but with a null view and a null
                    // bitmap.
                    notifyEmpty(listener);
                }
            }
        });
    }

    public void preload(final String cacheKey, final String base64,
                        final ImageLoadingListener listener) {
        executor.submit(new Runnable() {
            @Override
            public void run() {

                final Bitmap bitmap = loadBitmap(cacheKey, base64);

                if (bitmap != null) {
                    BitmapMemoryCache.getInstance().putBitmap(cacheKey, bitmap);
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (listener != null) {
                            listener.onLoadingComplete("", null, bitmap);

                        }
                    }
                });
            }
        });
    }
}
