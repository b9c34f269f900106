/*
 * One article's saved list offset, its news id and its offset bound.
 */
package com.belvalin.mvp.ui.newsdetail.scrollstate;

public class ScrollPosition {
    public int scrollTop;

    public String newsId;

    public int maxOffset;
}
