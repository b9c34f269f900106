package com.belvalin.mvp.ui.main.newslist.view;

/**
 * The per-item action callbacks of a news list: like and favourite state.
 */
public interface NewsListItemView extends LikeView, FavoriteView {
}
