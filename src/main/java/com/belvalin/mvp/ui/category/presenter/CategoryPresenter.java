/*
 * Validates and uploads the user's chosen categories, and reports the outcome through the attached
 * view's onSaveFinished. submitInterestedCategories stops with a toast when the device is offline
 * or the list is empty, and otherwise shows loading. A registered user saves at once. For any
 * other user, NewsCategoryLoader.loadCategories runs first, and the save goes ahead only if it
 * returns items and the stored user's token is non-empty.
 */
package com.belvalin.mvp.ui.category.presenter;

import android.text.TextUtils;

import com.belvalin.beans.ChannelItem;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.callback2.Callback;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.category.view.CategoryView;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.CategoryApi;
import com.belvalin.news.NewsCategoryLoader;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.toast.ToastUtils;

import java.util.List;

public class CategoryPresenter extends BasePresenter<CategoryView> {

    /**
     * The API instance is created once per presenter and shared by both save paths.
     */
    private CategoryApi repository = ApiFactory.createCategoryApi();

    private void verifySessionThenSave(final List<ChannelItem> list) {
        NewsCategoryLoader.loadCategories(new Callback<List<ChannelItem>>() {
            @Override
            public void onResult(ApiError error, List<ChannelItem> items) {
                // A null result or an empty token stops here as a failed save, whose view shows the
                // timeout toast, and saveCategories is not called.
                if (items == null || TextUtils.isEmpty(DeviceUserStore.getInstance().getUser().token)) {
                    if (getView() != null) getView().onSaveFinished(false);
                    return;
                }

                saveCategories(list);
            }
        });
    }

    private void saveCategories(List<ChannelItem> list) {
        repository.saveChosenCategories(list, new BooleanCallback() {
            @Override
            public void onResult(ApiError error, Boolean result) {
                // A detached view means the result is dropped with no callback.
                if (getView() == null) return;

                // Success needs both no error and a non-null result; for example, an error with
                // result true still reports false.
                getView().onSaveFinished(error == null && result != null ? result : false);
            }
        });
    }

    /**
     * The offline and empty checks return before showLoading, so the loading state is only entered
     * when a save is really attempted.
     */
    public void submitInterestedCategories(List<ChannelItem> items) {
        // 0. offline check
        if (!DeviceInfo.isNetworkAvailable(getContext())) {
            ToastUtils.showShortToast(getContext(), R.string.no_network);
            return;
        }

        // 1. selection validation
        if (items.size() == 0) {
            ToastUtils.showShortToast(getContext(), R.string.no_cate_choosed);
            return;
        }

        // 2. show loading animation
        if (getView() != null) getView().showLoading();

        // 3. save to server
        if (!DeviceUserStore.getInstance().isRegistered()) {
            // The unregistered path finishes through the same onSaveFinished callback, either as
            // false or through saveCategories.
            verifySessionThenSave(items);
            return;
        }

        saveCategories(items);
    }
}
