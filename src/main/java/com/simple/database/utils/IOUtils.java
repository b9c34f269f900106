/*
 * Static helpers that close a cursor or any Closeable: null input does nothing, and any exception
 * thrown by close is printed and swallowed.
 */
package com.simple.database.utils;

import android.database.Cursor;

import java.io.Closeable;

/**
 * Closes cursors and streams, ignoring nulls and errors.
 */
public final class IOUtils {

    private IOUtils() {
    }

    public static void closeCursor(Cursor cursor) {
        // A cursor that is already closed is skipped, so closing it twice is harmless.
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
