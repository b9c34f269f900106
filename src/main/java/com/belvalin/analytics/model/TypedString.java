/*
 * Pairs text with a kind code through two factories: ofText sets kind 1 along with the text, and
 * ofKindTwo sets kind 2 and leaves text null.
 */
package com.belvalin.analytics.model;

public class TypedString {
    public String text;
    public int kind;

    private TypedString() {
    }

    public static TypedString ofKindTwo() {
        TypedString result = new TypedString();
        result.kind = 2;
        return result;
    }

    public static TypedString ofText(String text) {
        TypedString result = new TypedString();
        result.kind = 1;
        result.text = text;
        return result;
    }
}
