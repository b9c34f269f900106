/*
 * Records the ids of pushed news in pushed_news_cache, one id per row. Each public method wraps
 * its database work in a DbTask or DbVoidTask and starts it with execute(). trimPushedIds hands
 * the ids left after trimming to its callback through onResult.
 */
package com.belvalin.cache2;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Iterator;
import java.util.List;

import com.simple.database.async.DbTask;
import com.simple.database.async.DbVoidTask;
import com.simple.database.callback.DbCallback;
import com.simple.database.dao.BaseDao;

public class PushedNewsCache extends BaseDao<String> {

    public PushedNewsCache() {
        super("pushed_news_cache");
    }

    @Override
    protected String readRow(Cursor cursor) {
        return readId(cursor);
    }

    private void deleteById(String id) {
        // Deletes every row with this id, duplicates included.
        delete("pushed_id=?", new String[] {id});
    }

    protected String readId(Cursor cursor) {
        return cursor.getString(0);
    }

    @Override
    protected void fillValues(ContentValues values, String item) {
        putId(values, item);
    }

    protected void putId(ContentValues values, String id) {
        values.put("pushed_id", id);
    }

    /**
     * A null callback is allowed; the trim still runs.
     */
    public void trimPushedIds(final DbCallback<List<String>> callback) {
        new DbTask<List<String>>() {

            @Override
            protected List<String> doWork() {

                List<String> ids = queryAll();
                // keep at most 100 ids, dropping the oldest ones
                if (ids != null && ids.size() > 100) {
                    Iterator<String> iterator = ids.iterator();
                    while ((iterator.hasNext()) && ids.size() > 100) {
                        String next = iterator.next();
                        deleteById(next);
                        iterator.remove();
                    }
                }

                // The trimmed list; a list of 100 or fewer is returned untouched, and null if
                // queryAll gave null.
                return ids;
            }

            @Override
            protected void onResult(List<String> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }.execute();
    }

    /**
     * The single-id counterpart of savePushedIds; neither method reports completion.
     */
    public void savePushedId(final String id) {
        new DbVoidTask() {

            @Override
            protected Void doWork() {
                insert(id);
                return null;
            }

        }.execute();
    }

    public void savePushedIds(final List<String> ids) {
        new DbVoidTask() {

            @Override
            protected Void doWork() {
                insertAll(ids);
                return null;
            }

        }.execute();
    }
}
