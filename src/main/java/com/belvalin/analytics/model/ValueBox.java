/*
 * Mutable int holder, built through of, which sets the value.
 */
package com.belvalin.analytics.model;

public class ValueBox {
    public int value;

    public static ValueBox of(int value) {
        ValueBox r = new ValueBox();
        r.value = value;
        return r;
    }
}
