package com.belvalin.mvp.ui.subscribe;

import android.widget.TextView;

import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.main.newslist.fragments.SubscribeFragment;
import com.belvalin.resources.AppResources;

/**
 * Hosts SubscribeFragment below a "subscribe" title.
 */
public class SubscribeActivity extends BaseActionBarActivity {

    @Override
    protected int getLayoutId() {
        return AppResources.Layouts.activity_subscribe_layout;
    }

    @Override
    protected void onViewsCreated() {
        super.onViewsCreated();
        TextView titleView = (TextView) findViewById(AppResources.Id.toolbar_title);
        titleView.setText(getString(AppResources.StringIds.subscribe));
    }

    @Override
    protected void onDataReady() {
        SubscribeFragment subscribeFragment = SubscribeFragment.newInstance();
        // Adds a new fragment instance under the tag "follow" each time this runs.
        getFragmentManager().beginTransaction().add(AppResources.Id.fl_content, subscribeFragment, "follow").commit();
    }
}
