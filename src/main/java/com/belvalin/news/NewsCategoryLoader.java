/*
 * Fetches the user's channel list by registering the user through the user API, then broadcasts
 * and stores the channels. loadCategories uses isLoading to ignore calls while its own request is
 * pending. fetchCategories has no such guard and is also called directly, for example by
 * NetworkChangeHandler.
 */
package com.belvalin.news;

import android.content.Intent;

import com.belvalin.SdkCore;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.UserChannels;
import com.belvalin.callback2.Callback;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 新闻Category加载器，多次调用只进行一次网络访问，并缓存
 */
public final class NewsCategoryLoader {
    public static boolean isLoading;
    public static boolean isRefreshing;

    /**
     * 加载Category信息
     *
     * @param cb 回调函数，传入category列表，若获取列表失败为传入空集合
     */
    public static void loadCategories(Callback<List<ChannelItem>> cb) {
        if (isLoading)
            return;

        // 网络访问
        isLoading = true;
        fetchCategories(cb);
    }

    public static void fetchCategories(final Callback<List<ChannelItem>> cb) {
        isRefreshing = true;

        ApiFactory.createUserApi().registerUser(new Callback<UserChannels>() {
            @Override
            public void onResult(ApiError error, UserChannels result) {
                isRefreshing = false;
                // Both flags clear on success and on error, which lets loadCategories start a new
                // request.
                isLoading = false;

                if (result != null && ListUtils.isNotEmpty(result.channels)) {
                    broadcastCategoryUpdate(result.channels);
                    ChannelManager.getInstance().setSubscribedChannels(result.channels);
                }

                if (cb != null) {
                    // The callback runs even on a null result, and then gets an empty list. A
                    // non-null result with an empty channel list is passed on as it is, but is
                    // neither broadcast nor stored.
                    cb.onResult(error, result != null ? result.channels : Collections.<ChannelItem>emptyList());
                }
            }
        });
    }

    public static void broadcastCategoryUpdate(List<ChannelItem> channels) {
        Intent intent = new Intent("news.category.update");
        // The list must be an ArrayList for this cast to succeed.
        intent.putParcelableArrayListExtra("channels", (ArrayList<ChannelItem>) channels);
        SdkCore.getAppContext().sendBroadcast(intent);
    }
}
