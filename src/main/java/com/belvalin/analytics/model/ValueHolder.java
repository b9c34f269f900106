/*
 * Mutable int holder whose value starts at 0.
 */
package com.belvalin.analytics.model;

public class ValueHolder {
    public int value;
}
