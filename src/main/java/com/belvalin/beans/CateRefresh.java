package com.belvalin.beans;

/**
 * When a category's list was last refreshed (milliseconds), per app language.
 */
public class CateRefresh {
    public String lang;
    public String cateName;
    public long lastRefresh;
}
