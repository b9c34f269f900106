/*
 * Maps User objects to the users table. id, name, portrait URL and gender are written in that
 * order and read back from the same column positions. Users without an id are reported as
 * skippable, in addition to whatever BaseDao already skips.
 */
package com.belvalin.cache2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.belvalin.facebook.User;
import com.simple.database.dao.BaseDao;

public class UserCache extends BaseDao<User> {

    public UserCache() {
        super("users");
    }

    @Override
    protected User readRow(Cursor cursor) {
        return readUser(cursor);
    }

    @Override
    protected void fillValues(ContentValues values, User item) {
        writeUser(values, item);
    }

    protected void writeUser(ContentValues values, User user) {
        values.put("id", user.id);
        values.put("name", user.name);
        values.put("portrait_url", user.portraitUrl);
        values.put("gender", user.gender);
    }

    protected User readUser(Cursor cursor) {
        // Column positions 0 to 3 must match the order in which writeUser stores the four fields.
        User user = new User();
        user.id = cursor.getString(0);
        user.name = cursor.getString(1);
        user.portraitUrl = cursor.getString(2);
        user.gender = cursor.getInt(3);
        return user;
    }

    @Override
    protected boolean shouldSkip(User obj) {
        return isInvalid(obj);
    }

    protected boolean isInvalid(User obj) {
        return super.shouldSkip(obj) || TextUtils.isEmpty(obj.id);
    }
}
