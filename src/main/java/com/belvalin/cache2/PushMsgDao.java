/*
 * Keeps push messages in the push_msg table as pairs of id and data strings. Its asynchronous
 * operations each wrap their work in a DbTask and pass the outcome to an optional callback. One
 * loads every message while trimming the table down to five rows. Another deletes a message and
 * then reports how many rows remain.
 */
package com.belvalin.cache2;

import android.content.ContentValues;
import android.database.Cursor;

import com.simple.database.async.DbTask;
import com.simple.database.callback.DbCallback;
import com.simple.database.dao.BaseDao;

import java.util.Iterator;
import java.util.List;

/**
 * Typed on String[], where element 0 is the message id and element 1 its data.
 */
public class PushMsgDao extends BaseDao<String[]> {

    public PushMsgDao() {
        super("push_msg");
    }

    @Override
    protected void fillValues(ContentValues values, String[] data) {
        values.put("id", data[0]);
        values.put("data", data[1]);
    }

    public void loadAndTrim(final DbCallback<List<String[]>> callback) {
        new DbTask() {
            @Override
            protected Object doWork() {
                return runInTransaction();
            }

            @Override
            protected void onResult(Object result) {
                deliverResult((List) result);
            }

            protected void deliverResult(List<String[]> result) {
                // A null callback is allowed: the work still runs and its result is dropped.
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            protected List<String[]> runInTransaction() {
                List<String[]> list = PushMsgDao.this.queryAll();
                // keep at most 5 messages, deleting the removed ones from the table
                if (list != null && list.size() > 5) {
                    // Removes entries from the front of the list that queryAll returned and
                    // deletes each one's row by id. For example, eight messages lose the first
                    // three, and the remaining five are returned.
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        String[] next = (String[]) iterator.next();
                        PushMsgDao.this.deleteById(next[0]);
                        iterator.remove();
                        if (list.size() <= 5) {
                            break;
                        }
                    }
                }
                return list;
            }
        }.execute();
    }

    /**
     * Used directly and also by the trimming and counting tasks. It deletes every row that has
     * that id.
     */
    public void deleteById(String id) {
        delete("id=?", new String[]{id});
    }

    public void deleteByIdWithCount(final String id, final DbCallback<Integer> callback) {
        new DbTask() {
            @Override
            protected Object doWork() {
                return runInTransaction();
            }

            @Override
            protected void onResult(Object result) {
                deliverResult((Integer) result);
            }

            protected void deliverResult(Integer result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            protected Integer runInTransaction() {
                PushMsgDao.this.deleteById(id);
                // Counts after the delete, so the callback gets the number of rows left. Removing
                // one of five gives 4, and an id that is not stored leaves 5.
                return PushMsgDao.this.countAll();
            }
        }.execute();
    }

    public void deleteByIdsWithCount(final String[] ids, final DbCallback<Integer> callback) {
        new DbTask() {
            @Override
            protected Object doWork() {
                return runInTransaction();
            }

            @Override
            protected void onResult(Object result) {
                deliverResult((Integer) result);
            }

            protected void deliverResult(Integer result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            protected Integer runInTransaction() {
                PushMsgDao.this.insert(ids);
                return PushMsgDao.this.countAll();
            }
        }.execute();
    }

    @Override
    protected String[] readRow(Cursor cursor) {
        return parsePushMsg(cursor);
    }

    protected String[] parsePushMsg(Cursor cursor) {
        // Column 0 is the id and column 1 the data, matching what fillValues writes.
        return new String[]{cursor.getString(0), cursor.getString(1)};
    }
}
