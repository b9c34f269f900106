/*
 * Loads images by URL through a disk cache, downloads them over HTTP on a miss, and decodes them
 * to sampled bitmaps. loadScaled, display, load, checkCached and evict run one at a time on a
 * single background thread, and results are posted to the main thread through AdSdk's handler. A
 * shared lock guards cache access in openStream, which waits on it until the cache is ready after
 * init. isCached and getStream query the cache synchronously on the caller's thread.
 */
package com.belvalin.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.belvalin.ads.disk.DiskCache;
import com.belvalin.ads.disk.IoUtils2;
import com.belvalin.ads.disk.store.DiskCacheIndex;
import com.belvalin.ads.disk.store.SnapshotCloser;
import com.belvalin.ads.callback.BitmapListener;
import com.belvalin.ads.callback.StringListener;
import com.belvalin.ads.image.BitmapDecoder;
import com.belvalin.ads.image.ImageViewTarget;
import com.belvalin.ads.image.ViewSizes;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ImageLoader2 {
    private static ImageLoader2 instance;
    private String tag = "ImageLoader";
    /**
     * Monitor shared with the DiskCache. openStream waits on it for readiness and holds it across
     * lookup and download.
     */
    private final Object lock = new Object();
    private final DiskCache diskCache = new DiskCache(lock);
    /**
     * Single worker thread, so queued loads, checks and evictions run strictly in submission
     * order.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    private ImageLoader2() {
    }

    public static ImageLoader2 getInstance() {
        if (null == instance) {
            synchronized (ImageLoader2.class) {
                if (null == instance) {
                    instance = new ImageLoader2();
                }
            }
        }
        return instance;
    }

    /**
     * A null bitmap (miss, failed download or failed decode) is reported through onLoadStart, and
     * a null listener drops the result.
     */
    private void deliverResult(final Bitmap bitmap, final BitmapListener listener) {
        // 捕获对象引用的局部变量需要是 final 或者 effectively final
        AdSdk.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (bitmap != null) {
                        listener.onBitmapLoaded(bitmap);
                    } else {
                        listener.onLoadStart();
                    }
                }
            }
        });
    }

    private FileInputStream openStream(String imageUrl) {
        synchronized (lock) {
            // Interrupts are swallowed, so the thread keeps waiting until the cache reports ready.
            while (!diskCache.isReady()) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }

            FileInputStream fis = null;

            if (diskCache != null) {
                try {

                    DiskCacheIndex.CacheSnapshot snapshot = diskCache.get(imageUrl);
                    if (null == snapshot) {
                        // A miss downloads while still holding the lock, so other openStream
                        // callers block for the whole download.
                        snapshot = downloadToDisk(imageUrl);
                    }

                    if (null != snapshot) {
                        // Takes the first entry's stream and casts it to FileInputStream, which
                        // decodeBitmap needs for its file descriptor. The caller must close it.
                        fis = (FileInputStream) snapshot.getInputStream(0);
                    }

                } catch (Exception e) {
                    Log.e(tag, "processDownload - " + e);
                }
            }

            return fis;
        }
    }

    /**
     * Streams the HTTP response body straight into the cache under imageUrl and returns the new
     * snapshot, or null on any IOException.
     */
    private DiskCacheIndex.CacheSnapshot downloadToDisk(String imageUrl) {

        HttpURLConnection connection = null;

        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            return diskCache.put(imageUrl, connection.getInputStream());
        } catch (IOException ex) {
            Log.e("", "Error in downloadToDisk - " + ex);
        } finally {
            // Runs only after put has consumed the response stream, because the return expression
            // is evaluated before finally.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    void init(Context context) {
        diskCache.init(context.getApplicationContext());
    }

    public void loadScaled(final String url, final int width, final int height,
                           final BitmapListener listener) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decodeBitmap(url, width, height);
                deliverResult(bitmap, listener);
            }
        });
    }

    public void display(String url, ImageView imageView) {
        int width = ViewSizes.getWidth(imageView);
        int height = ViewSizes.getHeight(imageView);
        loadScaled(url, width, height, new ImageViewTarget(imageView));
    }

    public void load(String url, BitmapListener listener) {
        loadScaled(url, 0, 0, listener);
    }

    private Bitmap decodeBitmap(String imageUrl, int width, int height) {

        Bitmap bitmap = null;
        FileInputStream fis = openStream(imageUrl);

        if (fis != null) {
            try {
                FileDescriptor fd = fis.getFD();

                if (fd != null) {
                    bitmap = BitmapDecoder.decodeSampled(fd, width, height);
                }
            } catch (Exception ie) {
                ie.printStackTrace();
            } finally {
                // Closed whether decoding succeeds or throws; a decode error yields a null bitmap.
                IoUtils2.closeQuietly(fis);
            }
            return bitmap;
        } else {
            return null;
        }
    }

    public void checkCached(final String url, final StringListener listener) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                FileInputStream fis = openStream(url);
                // openStream also downloads on a miss, so found is true after a successful fetch
                // as well.
                final boolean found = fis != null;
                IoUtils2.closeQuietly(fis);

                AdSdk.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            if (found) {
                                listener.onResult(url);
                            } else {
                                listener.onStart();
                            }
                        }
                    }
                });
            }
        });
    }

    public boolean isCached(final String imageUrl) {

        DiskCacheIndex.CacheSnapshot snapshot = null;

        // Unlike openStream, this does not wait for readiness or download. It returns false for a
        // null or empty URL or on any lookup exception.
        if (diskCache != null && !TextUtils.isEmpty(imageUrl)) {
            try {
                snapshot = diskCache.get(imageUrl);
                return snapshot != null;
            } catch (Exception ie) {

            } finally {
                // The snapshot is only probed, so it is closed on every path, after the return
                // value is computed.
                SnapshotCloser.close(snapshot);
            }
        }

        return false;
    }

    public InputStream getStream(String imageUrl) {

        if (isCached(imageUrl)) {
            try {
                // A second lookup is needed because isCached closed its snapshot. The entry may be
                // gone by now, hence the null check. The returned stream is the caller's to close.
                final DiskCacheIndex.CacheSnapshot snapshot = diskCache.get(imageUrl);
                if (snapshot != null) {
                    return snapshot.getInputStream(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public void evict(final String imageUrl) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Queued on the same executor, so it runs after any earlier load of the same URL
                // has finished.
                diskCache.remove(imageUrl);
            }
        });
    }
}
