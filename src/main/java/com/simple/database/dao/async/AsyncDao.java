/*
 * Wraps a BaseDao so that each call runs as a DbTask off the main thread. Writes go through
 * DbVoidTask.execute, which runs them on DbTask's single worker thread. Reads use
 * executeConcurrent, which uses the two-thread pool when WAL is enabled, and hand their result to
 * the DbCallback on the main thread. DbTask wraps each DAO call in a transaction and retries later
 * if the database is not ready yet.
 */
package com.simple.database.dao.async;

import com.simple.database.async.DbTask;
import com.simple.database.async.DbVoidTask;
import com.simple.database.callback.DbCallback;
import com.simple.database.dao.BaseDao;

import java.util.List;

public class AsyncDao<T> {

    /**
     * Set only by create, so an AsyncDao built with the default constructor has a null dao.
     */
    protected BaseDao<T> dao;

    /**
     * Instantiates clazz through its no-arg constructor. If that fails, or the class is not a
     * BaseDao and the cast throws, the exception is printed and null is returned.
     */
    @SuppressWarnings("unchecked")
    public static <T> AsyncDao<T> create(Class clazz) {
        try {
            BaseDao<T> dao = (BaseDao<T>) clazz.newInstance();
            AsyncDao<T> adao = new AsyncDao<>();
            adao.dao = dao;
            return adao;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void queryAll(DbCallback<List<T>> callback) {
        // The anonymous task uses this AsyncDao's dao, and the callback gets the list on the main
        // thread.
        new DbTask<List<T>>(callback) {
            @Override
            protected List<T> doWork() {
                return dao.queryAll();
            }
        }.executeConcurrent();
    }

    public void insert(T obj) {
        final T item = obj;
        // No callback is given, so the caller learns nothing of the outcome. BaseDao only logs
        // errors.
        new DbVoidTask() {

            @Override
            protected Void doWork() {
                dao.insert(item);
                return null;
            }
        }.execute();
    }

    public void updateById(T obj, String id) {
        final T item = obj;
        final String itemId = id;
        new DbVoidTask() {

            @Override
            protected Void doWork() {
                dao.updateById(item, itemId);
                return null;
            }
        }.execute();
    }

    public void update(T obj, String whereClause, String[] whereArgs) {
        final T item = obj;
        new DbVoidTask() {

            @Override
            protected Void doWork() {
                dao.update(item, whereClause, whereArgs);
                return null;
            }
        }.execute();
    }

    public void delete(String whereClause, String[] whereArgs) {
        new DbVoidTask() {

            @Override
            protected Void doWork() {
                dao.delete(whereClause, whereArgs);
                return null;
            }
        }.execute();
    }

    public void queryFirst(final String selection,
                           final String[] selectionArgs, DbCallback<T> callback) {
        // The callback receives null when no row matches.
        new DbTask<T>(callback) {

            @Override
            protected T doWork() {
                return dao.queryFirst(selection, selectionArgs);
            }
        }.executeConcurrent();
    }

    public void queryList(final String selection, final String[] selectionArgs,
                          final String groupBy, final String limit, DbCallback<List<T>> callback) {
        new DbTask<List<T>>(callback) {

            @Override
            protected List<T> doWork() {
                return dao.queryList(selection, selectionArgs, groupBy, limit);
            }
        }.executeConcurrent();
    }

    /**
     * All inserts run in one task, so they share one transaction. BaseDao catches each insert's
     * error, so the transaction still commits the rows that succeeded.
     */
    public void insertAll(List<T> list) {
        final List<T> enties = list;
        new DbVoidTask() {

            @Override
            protected Void doWork() {
                dao.insertAll(enties);
                return null;
            }
        }.execute();
    }

    public BaseDao<T> getDao() {
        return dao;
    }

    /**
     * Same as queryList with no grouping and no limit.
     */
    public void queryWhere(String where, String[] whereArgs, DbCallback<List<T>> callback) {
        queryList(where, whereArgs, null, null, callback);
    }

    public void deleteAll() {
        // Runs on the single writer thread like the other writes.
        new DbVoidTask() {

            @Override
            protected Void doWork() {
                dao.deleteAll();
                return null;
            }
        }.execute();
    }
}
