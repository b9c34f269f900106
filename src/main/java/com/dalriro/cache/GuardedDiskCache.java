/*
 * Wraps the image loader library's LRU disk cache so that every public operation first checks the
 * inherited cache field. When that field is null, the operation returns a neutral result (null,
 * false or nothing) instead of calling the parent. VideoCacheManager builds it with a folder, an
 * MD5 file name generator and a byte cap, and callers use it through the plain LruDiskCache API.
 */
package com.dalriro.cache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GuardedDiskCache extends LruDiskCache {
    
    /**
     * The constructor may throw IOException; VideoCacheManager catches it and marks its cache as
     * failed.
     */
    public GuardedDiskCache(File cacheDir, FileNameGenerator fileNameGenerator, long cacheMaxSize)
            throws IOException {
        super(cacheDir, fileNameGenerator, cacheMaxSize);
    }
    
    @Override
    public void clear() {
        if (cache == null) {
            return;
        }
        super.clear();
    }
    
    @Override
    public void close() {
        if (cache == null) {
            return;
        }
        super.close();
    }
    
    @Override
    public File get(String imageUri) {
        if (cache == null) {
            return null;
        }
        return super.get(imageUri);
    }
    
    @Override
    public boolean remove(String imageUri) {
        if (cache == null) {
            return false;
        }
        return super.remove(imageUri);
    }
    
    @Override
    public boolean save(String imageUri, Bitmap bitmap) throws IOException {
        if (cache == null) {
            return false;
        }
        return super.save(imageUri, bitmap);
    }
    
    @Override
    public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener)
            throws IOException {
        if (cache == null) {
            return false;
        }
        return super.save(imageUri, imageStream, listener);
    }
}
