/*
 * Mutable holder for a single int index, set at construction.
 */
package com.belvalin.analytics.model;

public class IndexBox {

    public int index;

    public IndexBox(int index) {
        this.index = index;
    }
}
