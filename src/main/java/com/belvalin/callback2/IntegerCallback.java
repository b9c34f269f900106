/*
 * Fixes the generic result callback's value type to an Integer.
 */
package com.belvalin.callback2;

public interface IntegerCallback extends Callback<Integer> {
}
