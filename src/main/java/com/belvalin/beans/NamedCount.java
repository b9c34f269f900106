/*
 * Holds a label, an index and a count that starts at zero.
 */
package com.belvalin.beans;

public class NamedCount{
    public int count = 0;
    public String label;
    public int index;

    public NamedCount(){}

    public NamedCount(String label, int index) {
        this.label = label;
        this.index = index;
    }
}
