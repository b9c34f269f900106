/*
 * Mutable pair of ints, both 0 until they are assigned.
 */
package com.belvalin.analytics.model;

public class IntPair {
    public int first;
    public int second;
}
