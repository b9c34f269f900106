package com.belvalin.mvp.ui.newsdetail.contract;

import com.belvalin.mvp.ui.main.newslist.view.NewsListItemView;

/**
 * The item callbacks (like and favourite state) that NewsActionPresenter needs of its view.
 */
public interface NewsListViewContract extends NewsListItemView {
}
