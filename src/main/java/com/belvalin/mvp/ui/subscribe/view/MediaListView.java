/*
 * The calls MediaListPresenter makes to show a page of media or the empty state.
 */
package com.belvalin.mvp.ui.subscribe.view;

import com.belvalin.beans.NewsMedia;
import com.simple.mvp.BaseView;

import java.util.List;

public interface MediaListView extends BaseView {
    void showMediaList(List<NewsMedia> list);
    void showEmpty();
}
