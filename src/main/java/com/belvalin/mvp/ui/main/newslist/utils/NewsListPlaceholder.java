/*
 * Empty marker type with no state or behavior.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

public class NewsListPlaceholder {
}
