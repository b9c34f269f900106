/*
 * Database callback type that delivers a list of news items.
 */
package com.belvalin.db.callback;

import com.belvalin.beans.NewsItem;
import com.simple.database.callback.DbCallback;

import java.util.List;

public interface NewsListCallback extends DbCallback<List<NewsItem>> {

}
