/*
 * Mutable int holder; the no-argument constructor leaves the value at 0.
 */
package com.belvalin.analytics.model;

public class IntValue {
    public int value;

    public IntValue() {
    }

    public IntValue(int value) {
        this.value = value;
    }
}
