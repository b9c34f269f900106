/*
 * Mutable holder for one string, null until it is assigned.
 */
package com.belvalin.analytics.model;

public class StringHolder {
    public String text;
}
