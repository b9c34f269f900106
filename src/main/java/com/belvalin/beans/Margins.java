/*
 * Plain holder for four integer edge offsets, each public and starting at zero.
 */
package com.belvalin.beans;

public class Margins {
    public int top;
    public int bottom;
    public int left;
    public int right;
}
