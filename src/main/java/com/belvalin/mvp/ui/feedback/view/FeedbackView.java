/*
 * Callbacks the feedback screen implements so the presenter can report loading, upload and send
 * results.
 */
package com.belvalin.mvp.ui.feedback.view;

import com.simple.mvp.BaseView;

import org.json.JSONObject;

public interface FeedbackView extends BaseView {
    void showLoading();

    void onSendSuccess();

    void onTabSwitched();

    void onImageUploaded(JSONObject ret);
}
