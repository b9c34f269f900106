/*
 * Narrows the generic result callback to a Boolean result value.
 */
package com.belvalin.callback2;

public interface BooleanCallback extends Callback<Boolean> {
}
