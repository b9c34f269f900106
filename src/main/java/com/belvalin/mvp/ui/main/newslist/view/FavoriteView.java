package com.belvalin.mvp.ui.main.newslist.view;

import com.simple.mvp.BaseView;

/**
 * Shows an item's favourite state with the given icon; withEffect plays the change as a user
 * action.
 */
public interface FavoriteView extends BaseView {
    void onChangeFavIcon(boolean favorite, int iconRes, boolean withEffect);
}
