/*
 * Runs a task's work on one shared background-priority thread, started once when the class loads,
 * and hands the result to the main thread. execute calls onPreExecute on the caller's thread,
 * queues doInBackground on the worker, then posts onPostExecute with its result to the main
 * looper, so tasks queued together run one after another.
 */
package com.belvalin.utils.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public abstract class BackgroundTask<Result> {

    private static final HandlerThread workerThread =
            new HandlerThread(BackgroundTask.class.getName(), Process.THREAD_PRIORITY_BACKGROUND);
    static {
        workerThread.start();
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground();

    protected void onPostExecute(Result result) {
    }

    public final BackgroundTask<Result> execute() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final Handler workerHandler = new Handler(workerThread.getLooper());

        // Runs synchronously on the calling thread, before any work is queued.
        onPreExecute();

        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground();

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });

        return this;
    }
}
