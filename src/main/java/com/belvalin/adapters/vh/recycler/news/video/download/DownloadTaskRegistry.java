package com.belvalin.adapters.vh.recycler.news.video.download;

import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.r;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a news id to its download task.
 */
public class DownloadTaskRegistry {
    private static volatile DownloadTaskRegistry instance = null;
    private Map<String, a_2> tasks = new HashMap<>();

    public synchronized static DownloadTaskRegistry getInstance() {
        if (instance == null) {
            synchronized (DownloadTaskRegistry.class) {
                if (instance == null) {
                    instance = new DownloadTaskRegistry();
                }
            }
        }

        return instance;
    }

    public a_2 getTask (String key) {
        return tasks.get(key);
    }

    public void putTask (String key, a_2 task) {
        tasks.put(key, task);
    }

    /**
     * Unknown keys are a no-op; a known task gets d() before removal.
     */
    public void cancelTask(String key) {
        a_2 task = getTask(key);
        if (task != null) {
            task.d();
        }

        tasks.remove(key);
    }

    public boolean hasTask (String key) {
        return getTask(key) != null;
    }

    public int getDownloadedBytes(String key) {
        a_2 task = getTask(key);
        if (task != null) {
            long bytes = r.a().b(task.e());
            // Byte counts above Integer.MAX_VALUE (about 2 GiB) wrap on this cast.
            return (int) bytes;
        }

        // Returns 0 when no task is registered.
        return 0;
    }

    public int getTotalBytes(String key) {
        a_2 task = getTask(key);
        if (task != null) {
            long bytes = r.a().a(task.e());
            return (int) bytes;
        }

        return 0;
    }
}
