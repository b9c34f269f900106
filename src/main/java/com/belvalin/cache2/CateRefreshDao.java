/*
 * Maps rows of the cate_refresh table to CateRefresh beans and back, pairing a language and
 * category name with the time that category was last refreshed. The write side and the read side
 * use the same three columns in the same order, so they must change together.
 */
package com.belvalin.cache2;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.CateRefresh;
import com.simple.database.dao.BaseDao;

public class CateRefreshDao extends BaseDao {

    public CateRefreshDao() {
        super("cate_refresh");
    }

    @Override
    protected Object readRow(Cursor cursor) {
        return parseCateRefresh(cursor);
    }

    /**
     * Reads by position, so queries must return lang, cate_name and last_refresh as columns 0, 1
     * and 2.
     */
    protected CateRefresh parseCateRefresh(Cursor cursor) {
        CateRefresh bean = new CateRefresh();
        bean.lang = cursor.getString(0);
        bean.cateName = cursor.getString(1);
        bean.lastRefresh = cursor.getLong(2);
        return bean;
    }

    protected void fillCateRefreshValues(ContentValues values, CateRefresh cateRefresh) {
        values.put("lang", cateRefresh.lang);
        values.put("cate_name", cateRefresh.cateName);
        values.put("last_refresh", cateRefresh.lastRefresh);
    }

    @Override
    protected void fillValues(ContentValues values, Object data) {
        fillCateRefreshValues(values, (CateRefresh) data);
    }
}
