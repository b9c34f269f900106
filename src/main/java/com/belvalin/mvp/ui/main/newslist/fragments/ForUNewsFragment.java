/*
 * A news list whose reload depends on a flag kept by the host MainActivity. onResume and
 * setUserVisibleHint copy shouldRefresh into needsReload before calling super, so the parent code
 * sees the current value. When restoreNewsList finds needsReload set, both flags are cleared and
 * offline news is loaded through initFadeAnimator 10 ms later. tagSourcedItems marks every article
 * that has a source name and is not a video or joke item, then redraws the whole list.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.MainActivity;

/**
 * News list
 */
public class ForUNewsFragment extends NewsListFragment {

    private void scheduleAttach() {
        // Clearing both flags first means later restores skip the reload until MainActivity sets
        // shouldRefresh again.
        needsReload = false;
        ((MainActivity) getActivity()).shouldRefresh = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initFadeAnimator();
            }
        }, 10);
    }

    @Override
    public void restoreNewsList() {
        super.restoreNewsList();
        if (needsReload) {
            scheduleAttach();
        }
    }

    public void tagSourcedItems() {
        for (NewsItem item : adapter.getItems()) {
            if (!item.isVideoOrJoke() && !TextUtils.isEmpty(item.getSourceName())) {
                item.tagged = true;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Locating the user failed while this list was asked to show: like the local list, it keeps its
     * content as it is.
     */
    public void showLocateFailed() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        needsReload = ((MainActivity) getActivity()).shouldRefresh;
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (getActivity() != null) {
            needsReload = ((MainActivity) getActivity()).shouldRefresh;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

}
