package com.belvalin.mvp.ui.main.newslist.view;

import com.belvalin.beans.NewsItem;
import com.simple.mvp.BaseView;

/**
 * Shows an item's like state; withEffect plays the change as a user action.
 */
public interface LikeView extends BaseView {
    void onChangeLikeIcon(NewsItem item, boolean liked, boolean withEffect);
}
