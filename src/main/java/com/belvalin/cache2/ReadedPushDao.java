/*
 * Records push news items that have been read in the readed_push_news table. Their category, push
 * id, type and action are stored as four text columns that map back to a PushNewsItem in the same
 * order.
 */
package com.belvalin.cache2;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.push.PushNewsItem;
import com.simple.database.dao.BaseDao;

public class ReadedPushDao extends BaseDao {

    public ReadedPushDao() {
        super("readed_push_news");
    }

    @Override
    protected Object readRow(Cursor cursor) {
        return parseReadedPush(cursor);
    }

    protected PushNewsItem parseReadedPush(Cursor cursor) {
        PushNewsItem bean = PushNewsItem.create();
        bean.category = cursor.getString(0);//news_id
        bean.pushId = cursor.getString(1);
        bean.pushType = cursor.getString(2);
        bean.pushAction = cursor.getString(3);
        return bean;
    }

    protected void fillReadedPushValues(ContentValues values, PushNewsItem bean) {
        // The category field fills news_id, which the read side takes from column 0.
        values.put("news_id", bean.category);
        values.put("push_id", bean.pushId);
        values.put("push_type", bean.pushType);
        values.put("push_action", bean.pushAction);
    }

    @Override
    protected void fillValues(ContentValues values, Object data) {
        fillReadedPushValues(values, (PushNewsItem) data);
    }

}
