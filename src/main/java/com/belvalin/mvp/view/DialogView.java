package com.belvalin.mvp.view;

import com.simple.mvp.BaseView;

/**
 * A view that a presenter can ask to show its dialog.
 */
public interface DialogView extends BaseView {
    void showDialog();
}
