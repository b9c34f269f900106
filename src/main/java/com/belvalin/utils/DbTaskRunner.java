package com.belvalin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.app.BelvaLinApp;
import com.simple.database.callback.DbCallback;

/**
 * Local store of the media statement that the server last sent, shown at once when the
 * cooperation screen opens. Cleared with the other caches when the language changes.
 */
public final class DbTaskRunner {

    private static final String PREFS = "media_statement";
    private static final String KEY_STATEMENT = "statement";

    private DbTaskRunner() {
    }

    private static SharedPreferences prefs() {
        return BelvaLinApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Hands the stored statement, or "" when none is stored, to the callback.
     */
    public static void queryStatement(DbCallback<String> callback) {
        String statement = prefs().getString(KEY_STATEMENT, "");
        if (callback != null) {
            callback.onResult(statement);
        }
    }

    public static void saveStatement(String statement) {
        prefs().edit().putString(KEY_STATEMENT, statement).apply();
    }

    public static void clearAll() {
        prefs().edit().clear().apply();
    }
}
