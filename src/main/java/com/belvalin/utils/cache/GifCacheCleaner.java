/*
 * Deletes cached GIF files once their recorded entries are old enough, and records new GIF file
 * paths through an asynchronous DAO. recordGifCache stores a file's absolute path.
 * clearExpiredGifCache later reads entries back by a cutoff time on a background thread and
 * deletes the files they name.
 */
package com.belvalin.utils.cache;

import com.belvalin.SdkCore;
import com.belvalin.beans.TimedValue;
import com.belvalin.cache2.GifCacheDao;
import com.belvalin.utils.DebugLog;
import com.simple.database.dao.async.AsyncDao;

import java.io.File;
import java.util.List;

public class GifCacheCleaner {
    private AsyncDao<TimedValue> cacheDao = AsyncDao.create(GifCacheDao.class);

    public void clearExpiredGifCache() {
        new Thread() {
            @Override public void run() {
                // The cutoff is 3 s before now when SdkCore.enabled is set, and otherwise 24 h
                // (86,400,000 ms) before now.
                long cutoff = SdkCore.enabled ? System.currentTimeMillis() - 3 * 1000 : System.currentTimeMillis() - 24 * 3600 * 1000L;
                List<TimedValue> expired = ((GifCacheDao) cacheDao.getDao()).findExpiredGifs(cutoff);
                for (TimedValue item : expired) {
                    File file = new File(item.value);
                    if (file.exists()) {
                        DebugLog.logError("", "### clear gif cache : " + file.getAbsolutePath());
                        // ignore delete result.
                        file.delete();
                    }
                }
            }
        }.start();
    }

    public void recordGifCache(File file) {
        cacheDao.insert(new TimedValue(file.getAbsolutePath()));
    }
}
