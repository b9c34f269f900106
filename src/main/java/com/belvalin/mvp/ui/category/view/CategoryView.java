package com.belvalin.mvp.ui.category.view;

import com.simple.mvp.BaseView;

/**
 * The category picker, as CategoryPresenter drives it while it saves the user's choice.
 */
public interface CategoryView extends BaseView {

    void showLoading();

    /**
     * True when the server accepted the chosen categories.
     */
    void onSaveFinished(boolean success);
}
