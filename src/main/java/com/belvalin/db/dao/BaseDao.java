/*
 * Thin base for DAOs that forwards insert, update, delete and query calls to an AsyncDao assigned
 * by each subclass constructor. Query results arrive through DbCallback instead of return values.
 */
package com.belvalin.db.dao;

import com.simple.database.dao.async.AsyncDao;
import com.simple.database.callback.DbCallback;

import java.util.List;

public abstract class BaseDao<T> {

    /**
     * Not initialised here, so every method throws NullPointerException until a subclass assigns
     * it.
     */
    protected AsyncDao<T> dao;

    public void deleteAll() {
        dao.deleteAll();
    }

    public void insert(T obj) {
        dao.insert(obj);
    }

    public void insertAll(List<T> list) {
        dao.insertAll(list);
    }

    public void update(T obj, String whereClause, String[] whereArgs) {
        dao.update(obj, whereClause, whereArgs);
    }

    public void delete(String whereClause, String[] whereArgs) {
        dao.delete(whereClause, whereArgs);
    }

    /**
     * Passes null for orderBy and limit.
     */
    public void queryList(String whereClause, String[] whereArgs, DbCallback<List<T>> callback) {
        dao.queryList(whereClause, whereArgs, null, null, callback);
    }

    public void queryList(String whereClause, String[] whereArgs, String orderBy, DbCallback<List<T>> callback) {
        dao.queryList(whereClause, whereArgs, orderBy, null, callback);
    }

    public void queryList(String whereClause, String[] whereArgs, String orderBy, String limit, DbCallback<List<T>> callback) {
        dao.queryList(whereClause, whereArgs, orderBy, limit, callback);
    }

    /**
     * Counts by loading every matching row and taking the list size. If the callback or the list
     * is null, nothing is reported.
     */
    public void countMatches(String whereClause, String[] whereArgs, DbCallback<Integer> callback) {
        dao.queryWhere(whereClause, whereArgs, new DbCallback<List<T>>() {
            @Override
            public void onResult(List<T> list) {
                if (callback == null || list == null) {
                    return;
                }
                callback.onResult(list.size());
            }
        });
    }
}
