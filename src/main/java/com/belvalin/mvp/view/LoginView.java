package com.belvalin.mvp.view;

import com.belvalin.facebook.User;
import com.simple.mvp.BaseView;

/**
 * Told the outcome of a social login.
 */
public interface LoginView extends BaseView {
    void onLogin(User user);

    void onLoginCancel();
}
