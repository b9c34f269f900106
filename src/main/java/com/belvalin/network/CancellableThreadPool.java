/*
 * Thread pool that keeps the futures of its tasks so that cancelAll can cancel every one still
 * tracked. execute and each submit variant add a weak reference to the task's future to a
 * synchronized list. After each task ends, afterExecute removes entries whose future was collected
 * or is done. The inherited submit calls the overridden execute, so a submitted task is tracked
 * twice: once as the returned future and once as the FutureTask that execute wraps around it.
 */
package com.belvalin.network;

import com.simple.database.async.DbThreadFactory;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CancellableThreadPool extends ThreadPoolExecutor {

    /**
     * Weak references keep this list from holding finished or abandoned tasks alive. Iterating a
     * synchronizedList requires synchronizing on the list itself, which both loops do.
     */
    private final List<WeakReference<Future>> futures = Collections.synchronizedList(new LinkedList<WeakReference<java.util.concurrent.Future>>());


    public CancellableThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        // Under DiscardOldestPolicy, a task rejected by a saturated pool drops the oldest queued
        // task and is retried instead of throwing.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new DbThreadFactory(Thread.MAX_PRIORITY, "uil-pool-"), new DiscardOldestPolicy());
    }

    public void cancelAll() {
        try {
            synchronized (futures) {
                for (WeakReference<Future> f : futures) {
                    if (f != null && f.get() != null) {
                        // cancel(false) does not interrupt running tasks; it only prevents tasks
                        // that have not started from running.
                        f.get().cancel(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        synchronized (futures) {
            Iterator<WeakReference<Future>> it = futures.iterator();
            while (it.hasNext()) {
                WeakReference<Future> ref = it.next();
                Future f = ref == null ? null : ref.get();
                // The task that just finished is already done at this point, so it is removed
                // along with any cancelled ones.
                if (f == null || f.isDone()) {
                    it.remove();
                }
            }
        }
    }

    // Wraps the runnable in a FutureTask so it can be cancelled later
    @Override
    public void execute(final Runnable runnable) {
        Callable futureTask = new Callable() {

            public Void runTask() {
                runnable.run();
                return null;
            }
            @Override
            public Object call() {
                return runTask();
            }
        };
        // Because of this wrapping, an exception thrown by the runnable is stored in the
        // FutureTask instead of reaching the worker thread.
        FutureTask f = new FutureTask(futureTask);
        futures.add(new WeakReference(f));
        super.execute(f);
    }

    @Override
    public Future<?> submit(Runnable task) {
        Future f = super.submit(task);
        futures.add(new WeakReference(f));
        return f;
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        Future f = super.submit(task, result);
        futures.add(new WeakReference(f));
        return f;
    }

    @Override
    public <T> Future<T> submit(java.util.concurrent.Callable<T> task) {
        Future f = super.submit(task);
        futures.add(new WeakReference(f));
        return f;
    }
}
