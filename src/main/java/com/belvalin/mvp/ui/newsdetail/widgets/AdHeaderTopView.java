/*
 * Ad header variant that changes only the two factory hooks: ad requests go through the tertiary
 * dispatcher, and loaded ads are rendered by a TopMediaAdCreator.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;

import com.belvalin.ad.dispatch.AdDispatcher;
import com.belvalin.mvp.ui.newsdetail.ad.AdCreator;
import com.belvalin.mvp.ui.newsdetail.ad.TopMediaAdCreator;

public class AdHeaderTopView extends AdHeaderView {

    public AdHeaderTopView(Context context) {
        super(context);
    }

    @Override
    protected AdDispatcher createAdBinder(Context context) {
        // The superclass constructor calls this method, so it runs before any field of this
        // subclass would be set.
        return AdDispatcher.createTertiary(context, this);
    }

    @Override
    protected AdCreator createViewHolderFactory() {
        return new TopMediaAdCreator();
    }
}
