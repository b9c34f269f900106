/*
 * Holds an activity result. The three-argument constructor sets type to 5 and stores the result
 * fields; the empty constructor leaves every field at its default.
 */
package com.belvalin.analytics.model;

import android.content.Intent;

public class ActivityResult {
    public int type;

    public int requestCode;
    public int resultCode;
    public Intent data;
    public int flags;
    public String label;
    public String extra;

    public ActivityResult() {
    }

    public ActivityResult(int requestCode, int resultCode, Intent data) {
        type = 5;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
