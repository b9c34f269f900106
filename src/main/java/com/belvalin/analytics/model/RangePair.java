/*
 * Mutable start and end ints, both 0 until they are assigned.
 */
package com.belvalin.analytics.model;

public class RangePair {
    public int start;
    public int end;
}
