/*
 * Callback for a job that yields a string, notified when the job starts and again with its result.
 */
package com.belvalin.ads.callback;

public interface StringListener {

    void onStart();

    void onResult(String result);

}
