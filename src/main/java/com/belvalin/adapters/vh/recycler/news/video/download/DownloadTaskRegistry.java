/*
 * Process-wide map from a key (the news id, in VideoDownloadController) to its running
 * FileDownloader task. It is used to skip duplicate downloads and to read progress when a row is
 * bound again. The single instance sets up FileDownloader with the application before any task
 * exists.
 */
package com.belvalin.adapters.vh.recycler.news.video.download;

import com.belvalin.app.BelvaLinApp;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.HashMap;
import java.util.Map;

public class DownloadTaskRegistry {
    private static volatile DownloadTaskRegistry instance = null;
    private Map<String, BaseDownloadTask> tasks = new HashMap<>();

    private DownloadTaskRegistry() {
        // the downloader needs its context before the first task is created
        FileDownloader.setup(BelvaLinApp.getInstance());
    }

    /**
     * Synchronized method plus a double-checked volatile field; the instance is built once.
     */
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

    public BaseDownloadTask getTask (String key) {
        return tasks.get(key);
    }

    public void putTask (String key, BaseDownloadTask task) {
        tasks.put(key, task);
    }

    /**
     * Unknown keys are a no-op; a known task is paused before removal.
     */
    public void cancelTask(String key) {
        BaseDownloadTask task = getTask(key);
        if (task != null) {
            task.pause();
        }

        tasks.remove(key);
    }

    public boolean hasTask (String key) {
        return getTask(key) != null;
    }

    /**
     * Returns 0 for an unknown key; otherwise FileDownloader's byte count for the task id,
     * narrowed from long to int.
     */
    public int getDownloadedBytes(String key) {
        BaseDownloadTask task = getTask(key);
        if (task != null) {
            long bytes = FileDownloader.getImpl().getSoFar(task.getId());
            return (int) bytes;
        }

        return 0;
    }

    /**
     * Same lookup as getDownloadedBytes but reads the total size, also 0 for an unknown key.
     */
    public int getTotalBytes(String key) {
        BaseDownloadTask task = getTask(key);
        if (task != null) {
            long bytes = FileDownloader.getImpl().getTotal(task.getId());
            return (int) bytes;
        }

        return 0;
    }
}
