package com.simple.database.async;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.simple.database.DatabaseHelper;
import com.simple.database.callback.DbCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Asynchronous database operation
 *
 * @param <T> result type
 */
public abstract class DbTask<T> {

    // priority of the database worker threads
    private static final int PRIORITY = 10;
    /**
     * Both executors share this factory, so all their threads carry one prefix and run at priority
     * 10, which is Thread.MAX_PRIORITY.
     */
    private static final ThreadFactory threadFactory = new DbThreadFactory(
            PRIORITY, "demoapp-db");

    /**
     * Runs one task at a time in submission order, so tasks started with execute() never overlap
     * each other.
     */
    private static final ExecutorService singleExecutor = Executors
            .newSingleThreadExecutor(threadFactory);

    /**
     * Two threads, so up to two concurrent tasks run at once; used only when WAL is enabled.
     */
    private static final ExecutorService poolExecutor = Executors
            .newFixedThreadPool(2, threadFactory);

    private static final Handler mainHandler = new Handler(
            Looper.getMainLooper());

    /**
     * 当数据库还不可用是重试查询的间隔时间
     */
    private static final int MAX_RETRY_COUNT = 40;
    /**
     * In milliseconds. retryCount++ <= 40 allows 41 retries, about 41 × 50 = 2050 ms; after that
     * the task is dropped with no callback.
     */
    private static final int RETRY_PERIOD = 50;

    /**
     * Per task instance; reset to 0 after each run.
     */
    private int retryCount = 0;

    private Runnable workRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on an executor thread. onResult is posted inside runInTransaction, before the
            // listener's post, so onResult runs first on the main thread.
            T result = runInTransaction();
            if (listener != null) {
                deliverResult(result, listener);
            }
        }
    };

    // object to report result to
    public DbCallback<T> listener;

    public DbTask() {}

    public DbTask(DbCallback<T> listener) {
        this.listener = listener;
    }

    private synchronized T runInTransaction() {
        T result = null;
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.getInstance().getWritableDatabase();
            // This reduces to db being non-null and open.
            if (db != null && (db == null || db.isOpen())) {
                if (DatabaseHelper.getInstance().isWalEnabled()) {
                    // Starts a non-exclusive transaction so that, under WAL, readers are not
                    // blocked while this task writes.
                    db.beginTransactionNonExclusive();
                } else {
                    db.beginTransaction();
                }
                result = doWork();
                db.setTransactionSuccessful();
            } else { // database can not be open; the finally block posts the null result
                return null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            // Posted after endTransaction, so onResult sees committed data.
            postResult(result);
            retryCount = 0;
        }
        return result;
    }

    private void postResult(final T result) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                onResult(result);
            }
        });
    }

    /**
     * Callback to get the result.
     *
     * @param result returned by {@link #doWork()} method
     */
    protected void onResult(T result) {
    }

    /* Helpers */
    <T> void deliverResult(final T result, final DbCallback<T> callback) {
        // Declares its own T, independent of the class parameter; a null callback posts nothing.
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    /**
     * Perform a database operation and return a result.
     */
    protected abstract T doWork();

    /**
     * Run this task on a background thread as a single operation. Database is not guaranteed to be available immediately after application start. In this case, the attempt to run the task is postponed to a later time.
     */
    public void execute() {
        if (DatabaseHelper.isReady()) {
            singleExecutor.submit(workRunnable);
        } else if (retryCount++ <= MAX_RETRY_COUNT) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    execute();
                }
            }, RETRY_PERIOD);
        }
    }

    /**
     * Run this task on a background thread among other operations.
     *
     * @see #execute()
     */
    public void executeConcurrent() {
        if (DatabaseHelper.isReady()) {
            // Without WAL, concurrent tasks fall back to the single serial executor.
            if (DatabaseHelper.getInstance().isWalEnabled()) {
                poolExecutor.submit(workRunnable);
            } else {
                singleExecutor.submit(workRunnable);
            }
        } else if (retryCount++ <= MAX_RETRY_COUNT) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeConcurrent();
                }
            }, RETRY_PERIOD);
        }
    }
}
