/*
 * Maps rows of one table to objects of type T through the subclass hooks readRow and fillValues.
 * Writes turn an object into ContentValues and run on the writable handle, while reads run on the
 * readable handle and rebuild objects row by row. Every operation first calls ensureDatabases, so
 * the handles come from DatabaseHelper once it reports being initialized. Exceptions inside an
 * operation are caught and logged rather than thrown: writes just return, and reads give 0 or an
 * empty list.
 */
package com.simple.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.simple.database.DatabaseHelper;
import com.simple.database.utils.IOUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 数据库操作基类
 *
 * @param <T> row object type
 */
public abstract class BaseDao<T> {

    protected String tableName;
    protected SQLiteDatabase writableDb;
    protected SQLiteDatabase readableDb;
    /**
     * Conflict mode for insertWithOnConflict. The default replaces an existing row whose unique or
     * primary key clashes with the new one.
     */
    protected int onConflictStrategy = SQLiteDatabase.CONFLICT_REPLACE;
    /**
     * When true, readList drops any row whose object equals one already read, using T's equals.
     */
    private boolean checkDuplicates = false;

    public BaseDao(String tableName) {
        this.tableName = tableName;
        ensureDatabases();
    }

    /**
     * Runs before each operation so a DAO built before DatabaseHelper was initialized can still
     * get the database later. Until then both handles stay null and the operation fails inside its
     * try block.
     */
    private void ensureDatabases() {

        if (DatabaseHelper.isInitialized()) {
            writableDb = DatabaseHelper.getInstance().getWritableDatabase();
            readableDb = DatabaseHelper.getInstance().getReadableDatabase();
        }
    }

    private static void logError(Throwable t) {
        android.util.Log.e("", "### 数据库异常 ： " + t);
    }

    private ContentValues toContentValues(T include) {
        ContentValues values = new ContentValues();
        fillValues(values, include);
        return values;
    }

    /**
     * Builds one object from the cursor's current row. Returning null makes readList leave that
     * row out.
     */
    protected abstract T readRow(Cursor cursor);

    /**
     * Puts the object's columns into cv. Both insert and update use it, so every column put here
     * gets written.
     */
    protected abstract void fillValues(ContentValues cv, T object);

    /**
     * Loads every matching row with no limit and returns the first one, or null when nothing
     * matches.
     */
    public T queryFirst(String where, String[] whereArgs) {
        List<T> countryList = query(where, whereArgs);
        if (countryList.size() > 0) {
            return countryList.get(0);
        }
        return null;
    }

    /**
     * Subclasses can override this to reject more objects before insert. The default drops only
     * null.
     */
    protected boolean shouldSkip(T include) {
        return include == null;
    }

    /**
     * delete everything that satisfies where clause
     */
    public void delete(String where, String[] whereArgs) {
        try {
            ensureDatabases();
            writableDb.delete(tableName, where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e("", "### database delete error: " + e.getMessage());
            logError(e);
        }
    }

    /**
     * delete-all
     */
    public void deleteAll() {
        // A null where clause makes SQLiteDatabase.delete remove every row of the table.
        delete(null, null);
    }

    public String getTableName() {
        return tableName;
    }

    public void insert(T include) {
        if (shouldSkip(include)) {
            return;
        }
        try {
            ensureDatabases();
            writableDb.insertWithOnConflict(tableName, null,
                    toContentValues(include), onConflictStrategy);
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e("", "### database insert error: " + e.getMessage());
            logError(e);
        }
    }

    public void updateById(T include, String id) {
        try {
            ensureDatabases();
            // Matches the column named id, with id bound as a string argument.
            writableDb.update(tableName, toContentValues(include), "id=?",
                    new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e("", "### database updateWithId error : " + e.getMessage());
            logError(e);
        }
    }

    public void update(T include, String whereClause, String[] whereArgs) {
        try {
            ensureDatabases();
            writableDb.update(tableName, toContentValues(include), whereClause,
                    whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e("", "### demoapp database update error : " + e.getMessage());
            logError(e);
        }
    }

    public int countAll() {
        // With an empty where, the statement is just "select * from <table> " with nothing after
        // the table name.
        return countRows("", null);
    }

    public int countRows(String where, String[] whereArgs) {
        Cursor cursor = null;
        try {
            int count = 0;
            ensureDatabases();
            // where is appended as raw SQL after a space, so the caller must include the WHERE
            // keyword, e.g. "where age > ?" gives "select * from users where age > ?". The count
            // comes from loading the cursor, not from count(*).
            cursor = readableDb.rawQuery("select * from " + tableName + " " + where, whereArgs);
            count = cursor.getCount();
            return count;
        } catch (Throwable t) {
            logError(t);
        } finally {
            closeCursor(cursor);
        }
        // Reached only after an error, so a failure reads as zero rows.
        return 0;
    }

    public List<T> query(String where, String[] whereArgs) {
        return queryList(where, whereArgs, null, null);
    }

    public List<T> queryAll() {
        return query(null, null);
    }

    public List<T> queryList(String selection, String[] selectionArgs,
                             String groupBy, String limit) {
        // Starts as an immutable empty list, which is what is returned if the query fails.
        List<T> list = Collections.emptyList();
        Cursor c = null;
        try {
            ensureDatabases();
            // A null column list reads every column.
            c = readableDb.query(tableName, null, selection, selectionArgs, null, null, groupBy, limit);
            list = readList(c);
        } catch (Exception e) {
            e.printStackTrace();
            logError(e);
        } finally {
            closeCursor(c);
        }
        return list;
    }

    protected void closeCursor(Cursor cursor) {
        IOUtils.closeCursor(cursor);
    }

    protected List<T> readList(Cursor cursor) {
        List<T> results = new ArrayList<>();
        // The cursor starts before the first row, so moveToNext visits each row once. With
        // duplicate checking on, each contains call scans the whole list built so far.
        while (cursor.moveToNext()) {
            T object = readRow(cursor);
            if (object != null) {
                if (checkDuplicates && results.contains(object)) {
                    // equal objects already in the list are not added again
                    continue;
                }
                results.add(object);
            }
        }
        return results;
    }

    /**
     * Inserts each item with its own call. Null items are skipped by shouldSkip, and a failing
     * item is logged without stopping the rest.
     */
    public void insertAll(List<T> list) {
        if (list == null) {
            return;
        }
        for (T item : list) {
            insert(item);
        }
    }

    public void setCheckDuplicates(boolean flag) {
        this.checkDuplicates = flag;
    }

    /**
     * Takes one of SQLiteDatabase's CONFLICT_ constants. Only insert uses it, not update.
     */
    public void setOnConflictStrategy(int onConflictStrategy) {
        this.onConflictStrategy = onConflictStrategy;
    }
}
