/*
 * A JSON-to-NewsItem converter that also takes a quick-read flag before converting.
 */
package com.belvalin.net.parser;

import com.belvalin.beans.NewsItem;

import org.json.JSONObject;

public interface QuickReadParser extends Converter<NewsItem, JSONObject> {
    public void setQuickRead(boolean quickRead);
}
