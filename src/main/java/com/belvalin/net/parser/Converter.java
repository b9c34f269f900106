/*
 * Single-method contract shared by the parsers here: turns a RESP into a T.
 */
package com.belvalin.net.parser;

public interface Converter<T, RESP> {
    public T convert(RESP resp);
}
