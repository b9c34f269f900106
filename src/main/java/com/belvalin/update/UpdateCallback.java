package com.belvalin.update;

import com.belvalin.beans.AppInfo;
import com.simple.mvp.BaseView;

/**
 * Told of a newer release of the app that the server offers.
 */
public interface UpdateCallback extends BaseView {
    void onAppInfoLoaded(AppInfo appInfo);
}
