/*
 * Keeps one process-wide disk cache for downloaded videos, stored as MD5-named files in a gif
 * folder under the app cache directory. getInstance creates the manager lazily with double-checked
 * locking, and the constructor builds the cache at once. saveToCache rebuilds the cache if its
 * folder has vanished, writes the stream and then reads the entry back. getCachedFile only looks
 * entries up, and release closes the cache but keeps the reference.
 */
package com.dalriro.cache;

import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class VideoCacheManager {
    private static volatile VideoCacheManager instance;
    
    /**
     * With a null context and no instance yet, nothing is created and null is returned, so callers
     * must handle null.
     */
    public static VideoCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoCacheManager.class) {
                if (instance == null && context != null) {
                    instance = new VideoCacheManager(context);
                }
            }
        }
        return instance;
    }
    
    /*缓存*/
    private Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
    private LruDiskCache diskCache;
    private File cacheDir;
    boolean cacheFailed = false;
    private Context context;
    
    private VideoCacheManager(Context context) {
        this.context = context;
        initCache();
    }
    
    /**
     * Builds a directory named gif under the app cache directory, capped at 50 * 1024 * 1024 =
     * 52,428,800 bytes. Any exception sets cacheFailed, and each new attempt clears it first.
     */
    private void initCache() {
        if (diskCache == null) {
            try {
                cacheFailed = false;
                cacheDir = new File(StorageUtils.getCacheDirectory(context) + File.separator
                        + "gif");
                if (!cacheDir.exists()) {
                    cacheDir.mkdir();
                }
                Log.e("", "### gif cache dir : " + cacheDir.getAbsolutePath());
                diskCache = new GuardedDiskCache(cacheDir, fileNameGenerator, 50 * 1024 * 1024);
            } catch (Exception e) {
                e.printStackTrace();
                cacheFailed = true;
            } finally {
                if (cacheFailed && diskCache != null) {
                    Log.e("", "### 关闭 lru 缓存");
                    diskCache.close();
                }
            }
        }
    }
    
    /**
     * Rebuilds the cache when its folder no longer exists: the old cache is closed, and the field
     * is nulled so that initCache's null guard lets it run again.
     */
    private void checkCacheDir() {
        if (cacheDir != null && !cacheDir.exists()) {
            release();
            diskCache = null;
            initCache();
        }
    }
    
    public File getCacheDir() {
        return cacheDir;
    }
    
    public File getCachedFile(String path) {
        if (diskCache != null) {
            return diskCache.get(path);
        }
        return null;
    }
    
    /**
     * The boolean from save is ignored and success is judged by reading the entry back, so null
     * means either no cache or a failed write.
     */
    public File saveToCache(String url, InputStream inputStream) throws IOException {
        checkCacheDir();
        if (diskCache != null) {
            diskCache.save(url, inputStream, null);
            return diskCache.get(url);
        } else {
            return null;
        }
    }
    
    public void release() {
        if (diskCache != null) {
            diskCache.close();
        }
    }
}
