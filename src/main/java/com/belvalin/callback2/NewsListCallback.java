/*
 * Fixes the generic result callback's value type to a NewsItem list.
 */
package com.belvalin.callback2;

import com.belvalin.beans.NewsItem;

import java.util.List;

public interface NewsListCallback extends Callback<List<NewsItem>> {
}
