/*
 * Holds text and reports whether it is non-null and non-empty; whitespace-only text counts as
 * non-empty.
 */
package com.belvalin.event;

import android.text.TextUtils;

public class NonBlankText {
    public String text = "";

    public NonBlankText(String text) {
        this.text = text;
    }

    public boolean isNotEmpty() {
        return !TextUtils.isEmpty(text);
    }
}
