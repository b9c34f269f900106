/*
 * Wraps one int value; createDefault returns an instance holding 3.
 */
package com.belvalin.analytics.model;

public class CounterBox {
    public int value;

    public CounterBox(int value) {
        this.value = value;
    }

    public static CounterBox createDefault() {
        return new CounterBox(3);
    }
}
