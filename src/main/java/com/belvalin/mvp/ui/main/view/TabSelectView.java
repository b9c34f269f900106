package com.belvalin.mvp.ui.main.view;

import com.simple.mvp.BaseView;

/**
 * Lets a presenter select a tab by its position.
 */
public interface TabSelectView extends BaseView {
    void selectTab2(int positon);
}
