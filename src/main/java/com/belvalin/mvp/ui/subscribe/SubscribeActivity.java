/*
 * Screen with a toolbar titled "subscribe" whose content is a SubscribeFragment added once the
 * data is ready.
 */
package com.belvalin.mvp.ui.subscribe;

import android.widget.TextView;

import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.main.newslist.fragments.SubscribeFragment;
import com.belvalin.res.R;

public class SubscribeActivity extends BaseActionBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscribe_layout;
    }

    @Override
    protected void onViewsCreated() {
        super.onViewsCreated();
        TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(getString(R.string.subscribe));
    }

    @Override
    protected void onDataReady() {
        SubscribeFragment subscribeFragment = SubscribeFragment.newInstance();
        // The fragment goes into fl_content under the tag "follow".
        getFragmentManager().beginTransaction().add(R.id.fl_content, subscribeFragment, "follow").commit();
    }
}
