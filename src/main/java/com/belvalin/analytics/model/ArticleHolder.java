/*
 * Wraps a news article with two positions. position starts at -1 and nothing here sets it; ofAt
 * sets index, while of leaves it at 0.
 */
package com.belvalin.analytics.model;

import com.belvalin.beans.NewsItem;

public class ArticleHolder {
    public NewsItem article;
    public int position = -1;
    public int index;

    public ArticleHolder(NewsItem article) {
        this.article = article;
    }

    public static ArticleHolder of(NewsItem item) {
        return new ArticleHolder(item);
    }

    public static ArticleHolder ofAt(NewsItem article, int index) {
        ArticleHolder holder = new ArticleHolder(article);
        holder.index = index;
        return holder;
    }
}
