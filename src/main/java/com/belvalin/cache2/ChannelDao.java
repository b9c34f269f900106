/*
 * Stores ChannelItem beans in the channels table and rebuilds them from query rows. The selected
 * flag is kept as the integer 1 or 0, and the category is kept in the keyword column.
 */
package com.belvalin.cache2;

import android.content.ContentValues;
import android.database.Cursor;

import com.belvalin.beans.ChannelItem;
import com.simple.database.dao.BaseDao;

public class ChannelDao extends BaseDao {

    public ChannelDao() {
        super("channels");
        // Turns on the base class's duplicate check for this table.
        setCheckDuplicates(true);
    }

    @Override
    protected Object readRow(Cursor cursor) {
        return parseChannel(cursor);
    }

    protected ChannelItem parseChannel(Cursor cursor) {
        ChannelItem bean = new ChannelItem();
        bean.id = cursor.getString(0);
        bean.name = cursor.getString(1);
        bean.sortOrder = cursor.getInt(2);
        // Any stored value other than 1 reads back as not selected.
        bean.selected = cursor.getInt(3) == 1;
        bean.category = cursor.getString(4);
        return bean;
    }

    protected void fillChannelValues(ContentValues values, ChannelItem item) {
        values.put("id", item.id);
        values.put("name", item.name);
        values.put("order_id", item.sortOrder);
        values.put("selected", item.selected ? 1 : 0);
        values.put("keyword", item.category);
    }

    @Override
    protected void fillValues(ContentValues values, Object data) {
        fillChannelValues(values, (ChannelItem) data);
    }
}
