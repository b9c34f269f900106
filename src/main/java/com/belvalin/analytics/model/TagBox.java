/*
 * Holds a mutable int tag, set at construction.
 */
package com.belvalin.analytics.model;

public class TagBox {
    public int tag;

    public TagBox(int tag) {
        this.tag = tag;
    }
}
