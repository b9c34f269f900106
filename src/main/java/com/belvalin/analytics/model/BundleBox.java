/*
 * Pairs an int code with its own Bundle, created empty for each instance.
 */
package com.belvalin.analytics.model;

import android.os.Bundle;

public class BundleBox {
    public int code;
    public final Bundle extras = new Bundle();

    public BundleBox(int code) {
        this.code = code;
    }
}
