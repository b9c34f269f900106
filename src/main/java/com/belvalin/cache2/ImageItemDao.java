/*
 * Persists ImageItem beans in a table the caller names, so one class can serve several image
 * tables that share this layout. Each item is filed under its title in the news_id column.
 * deleteByNewsId deletes by that column, and items with an empty title are skipped. The nested
 * original image is flattened into three thumb columns on write and is always rebuilt as a
 * non-null ImageItem on read.
 */
package com.belvalin.cache2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.belvalin.beans.ImageItem;
import com.simple.database.dao.BaseDao;

public class ImageItemDao extends BaseDao {

    public ImageItemDao(String table) {
        super(table);
    }

    @Override
    protected Object readRow(Cursor cursor) {
        return parseImageItem(cursor);
    }

    protected ImageItem parseImageItem(Cursor cursor) {
        ImageItem bean = new ImageItem();
        bean.title = cursor.getString(0);
        bean.url = cursor.getString(1);
        bean.width = cursor.getInt(2);
        bean.height = cursor.getInt(3);
        bean.original = new ImageItem(cursor.getString(4), cursor.getInt(5), cursor.getInt(6));
        bean.setPath(cursor.getString(7));
        bean.thumbUrl = cursor.getString(8);
        bean.localPath = cursor.getString(9);
        // A localPath stored as the text null, in any letter case, reads back as an empty string.
        if ("null".equalsIgnoreCase(bean.localPath)) {
            bean.localPath = "";
        }
        return bean;
    }

    protected void fillImageValues(ContentValues values, ImageItem item) {
        values.put("news_id", item.title);
        values.put("url", item.url);
        values.put("width", item.width);
        values.put("height", item.height);
        // When there is no original, the three thumb columns get an empty url and zero width and
        // height.
        values.put("thumb_url", item.original != null ? item.original.url : "");
        values.put("thumb_width", item.original != null ? item.original.width : 0);
        values.put("thumb_height", item.original != null ? item.original.height : 0);
        values.put("source", item.getPath());
        values.put("img_desc", item.thumbUrl);
        values.put("base64", item.localPath);
    }

    @Override
    protected void fillValues(ContentValues values, Object data) {
        fillImageValues(values, (ImageItem) data);
    }

    public void deleteByNewsId(String newsId) {
        // A null or empty id deletes nothing, so it never matches rows by accident.
        if (!TextUtils.isEmpty(newsId)) {
            delete("news_id=?", new String[]{newsId});
        }
    }

    @Override
    protected boolean shouldSkip(Object data) {
        return isInvalidImage((ImageItem) data);
    }

    protected boolean isInvalidImage(ImageItem image) {
        return super.shouldSkip(image) || TextUtils.isEmpty(image.title);
    }
}
