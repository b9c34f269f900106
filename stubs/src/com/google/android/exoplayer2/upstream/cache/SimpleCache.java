/*
 * Unlike the library's SimpleCache, which splits each key into span files tracked by an index and
 * locks a key while it is written, this stub keeps one whole file per key plus a .len file and
 * takes no such lock.
 */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.BufferedReader;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * The simple on-disk cache: one file per key holding its bytes from 0 on, and a ".len" file with
 * the resource's whole length.
 */
public final class SimpleCache implements Cache {

    private final File dir;
    private final LeastRecentlyUsedCacheEvictor evictor;

    public SimpleCache(File dir, LeastRecentlyUsedCacheEvictor evictor) {
        this.dir = dir;
        this.evictor = evictor;
        dir.mkdirs();
    }

    private static String name(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }

    @Override
    public synchronized boolean isCached(String key, long position, long length) {
        if (key == null) {
            return false;
        }
        long cached = cachedLength(key);
        long total = contentLength(key);
        long end = position + length;
        return position < cached && (end <= cached || (total > 0 && cached >= total));
    }

    @Override
    public File file(String key) {
        return new File(dir, name(key) + ".v");
    }

    @Override
    public synchronized long cachedLength(String key) {
        return key == null ? 0 : file(key).length();
    }

    @Override
    public synchronized long contentLength(String key) {
        File lengthFile = new File(dir, name(key) + ".len");
        if (!lengthFile.exists()) {
            return -1;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(lengthFile));
            try {
                return Long.parseLong(reader.readLine().trim());
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public synchronized void setContentLength(String key, long length) {
        if (length <= 0 || length == contentLength(key)) {
            return;
        }
        try {
            FileWriter writer = new FileWriter(new File(dir, name(key) + ".len"));
            try {
                writer.write(String.valueOf(length));
            } finally {
                writer.close();
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public synchronized void remove(String key) {
        file(key).delete();
        new File(dir, name(key) + ".len").delete();
    }

    @Override
    public synchronized void committed(String key) {
        if (evictor != null) {
            evictor.evict(dir, file(key));
        }
    }
}
