/*
 * Pairs a string value with a timestamp that stays -1 until set.
 */
package com.belvalin.beans;

public class TimedValue {
    public String value;
    public long timestamp = -1L;

    public TimedValue() {
    }

    public TimedValue(String value) {
        this.value = value;
    }
}
