package com.simple.database;

import android.content.Context;

/**
 * Opens the app's database: new DatabaseBuilder(context).setVersion(54).setDatabaseName("x.db")
 * .create(). create() opens (and on first run creates) the database on the calling thread, so it
 * is called from a background thread; DatabaseHelper.isReady() turns true when it returns.
 */
public class DatabaseBuilder {

    private final Context context;
    private int version = 1;
    private String databaseName;

    public DatabaseBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    public DatabaseBuilder setVersion(int version) {
        this.version = version;
        return this;
    }

    public DatabaseBuilder setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
        return this;
    }

    public DatabaseHelper create() {
        return DatabaseHelper.init(context, databaseName, version);
    }
}
