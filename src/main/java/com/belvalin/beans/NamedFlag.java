/*
 * Pairs a name with a boolean flag, both public and unvalidated, starting as null and false.
 */
package com.belvalin.beans;

public class NamedFlag {
    public String name;
    public boolean enabled;
}
