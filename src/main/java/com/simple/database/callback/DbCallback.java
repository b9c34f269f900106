package com.simple.database.callback;

/**
 * Receives the result of a database task on the main thread.
 */
public interface DbCallback<T> {
    void onResult(T result);
}
