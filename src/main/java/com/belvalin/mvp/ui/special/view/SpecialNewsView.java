/*
 * Declares the callback through which the presenter hands a loaded topic news list to its view.
 */
package com.belvalin.mvp.ui.special.view;

import com.belvalin.beans.NewsItem;
import com.simple.mvp.BaseView;

import java.util.List;

public interface SpecialNewsView extends BaseView {

    void showNews2(List<NewsItem> newsList);
}
