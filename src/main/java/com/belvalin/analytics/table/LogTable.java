/*
 * Maps Event objects to rows of the logs table, storing the JSON payload as text next to the
 * session id, type, serial number and host type.
 */
package com.belvalin.analytics.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.belvalin.log.event.Event;
import com.simple.database.dao.BaseDao;

import org.json.JSONObject;

public class LogTable extends BaseDao<Event> {

    public LogTable() {
        super("logs");
    }

    @Override
    protected void fillValues(ContentValues values, Event log) {
        values.put("session_id", log.sessionId);
        values.put("log_json", log.getData().toString());
        values.put("type", log.type);
        values.put("serial_num", log.serialNum);
        values.put("host_type",log.hostType);
    }

    @Override
    public void insert(Event event) {
        // Rows need both a session id and a serial number because deleteEvent locates a row by
        // exactly that pair.
        if (event == null || TextUtils.isEmpty(event.sessionId) || TextUtils.isEmpty(event.serialNum)) {
            return;
        }

        super.insert(event);
    }

    @Override
    protected Event readRow(Cursor cursor) {
        return readEvent(cursor);
    }

    public void deleteEvent(Event event) {
        delete("session_id=? and serial_num=?",
                new String[]{
                        event.sessionId, event.serialNum
                });
    }


    /**
     * Reads by position, expecting row id, session_id, log_json, type, serial_num and host_type in
     * columns 0 to 5. If the JSON fails to parse, the later fields keep their defaults but the
     * event is still returned, its type already taken from column 3.
     */
    protected Event readEvent(Cursor cursor) {
        Event event = new Event(cursor.getString(3));
        event.rowId = cursor.getInt(0);
        try {
            event.sessionId = cursor.getString(1);
            JSONObject json = new JSONObject(cursor.getString(2));
            event.data = json;
            event.type = cursor.getString(3);
            event.serialNum = cursor.getString(4);
            event.hostType = cursor.getInt(5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return event;
    }


}
