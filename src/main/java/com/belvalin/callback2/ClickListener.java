/*
 * Single-method listener that hands a clicked item of type T to its handler.
 */
package com.belvalin.callback2;

public interface ClickListener<T> {
    void onClick(T item);
}
