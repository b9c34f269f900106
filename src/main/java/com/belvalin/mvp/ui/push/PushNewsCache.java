/*
 * Tracks which push ids were already handled, so a repeated push can be recognized. Ids are held
 * in a synchronized in-memory list and also saved to a PushedNewsCache store. The list is filled
 * lazily: from a cache file of ids joined by "-", read and deleted on a background thread, or,
 * when no file exists, from the store's trimPushedIds callback. isPushIdSeen answers the question
 * and records new ids in both places.
 */
package com.belvalin.mvp.ui.push;

import android.text.TextUtils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.cache2.PushedNewsCache;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.StreamUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.simple.database.callback.DbCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class PushNewsCache {
    /**
     * Created on first use by getStore and shared by all callers.
     */
    private static PushedNewsCache store;

    /**
     * Synchronized because the background reader thread and store callbacks add to it while
     * callers check it.
     */
    private static volatile List<String> pushIds = Collections.synchronizedList(new LinkedList<String>());

    private static final class CacheFileReader extends Thread {
        // Reads the cached push ids file and deletes it afterwards
        private static String readAndDeleteCache() {
            String pushCachePath = StorageUtils.getCacheDirectory(BelvaLinApp.getInstance()) + "push_news_cache";
            File cacheFile = null;
            BufferedReader reader = null;

            try {
                cacheFile = new File(pushCachePath);
                if (cacheFile != null && cacheFile.exists()) {
                    reader = new BufferedReader(new FileReader(cacheFile));
                    StringBuilder result = new StringBuilder();
                    // Only one read of up to 3000 characters is made, so anything beyond what that
                    // single call returns is dropped.
                    char[] buffer = new char[3000];
                    int len = reader.read(buffer, 0, buffer.length);
                    if (len > 0) {
                        result.append(buffer, 0, len);
                    }
                    return result.toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The file is deleted in finally, whether reading worked or failed, so its ids are
                // imported at most once.
                StreamUtils.closeQuietly(reader);
                if (cacheFile != null) {
                    cacheFile.delete();
                }
            }
            return "";
        }

        @Override
        public void run() {
            String cacheContent = readAndDeleteCache();
            if (!TextUtils.isEmpty(cacheContent)) {
                // For example "a-b-c" yields a, b and c, which go into memory and are saved to the
                // store as well.
                List<String> splitedList = Arrays.asList(cacheContent.split("-"));
                pushIds.addAll(splitedList);
                getStore().savePushedIds(splitedList);
            }
        }

    }

    /**
     * The file takes precedence; the store is only asked when there is no file and the list is
     * still empty. Both paths fill the list asynchronously, so it may still be empty when this
     * returns.
     */
    public static void preloadCache() {
        String pushCachePath = StorageUtils.getCacheDirectory(BelvaLinApp.getInstance()) + "push_news_cache";
        File cacheFile = new File(pushCachePath);
        if (cacheFile != null && cacheFile.exists()) {
            new CacheFileReader().start();
        } else if (ListUtils.isEmpty(pushIds)) {
            getStore().trimPushedIds(new DbCallback<List<String>>() {
                @Override
                public void onResult(List<String> list) {
                    pushIds.addAll(list);
                }
            });
        }
    }

    public static boolean isPushIdSeen(String pushId) {
        // While SdkCore.enabled is set, every id is reported as unseen and nothing is recorded.
        if (com.belvalin.SdkCore.enabled) {
            return false;
        }
        // Loading is asynchronous, so the check below may run before stored ids arrive and treat
        // an old id as new.
        if (ListUtils.isEmpty(pushIds)) {
            preloadCache();
        }

        return addPushId(pushId);
    }

    /**
     * Returns true if the id was already known; otherwise records it in memory and in the store
     * and returns false.
     */
    private static boolean addPushId(String pushId) {
        boolean result = pushIds.contains(pushId);
        if (!result) {
            pushIds.add(pushId);
            getStore().savePushedId(pushId);
        }
        return result;
    }

    private static PushedNewsCache getStore() {
        if (store == null) {
            store = new PushedNewsCache();
        }
        return store;
    }
}
