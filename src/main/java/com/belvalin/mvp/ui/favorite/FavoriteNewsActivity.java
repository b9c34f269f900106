/*
 * Hosts the bookmarked-news screen: once the base activity reports its data ready, a
 * FavoriteNewsFragment is added into the favorite_fragment container, and after the views exist
 * the toolbar title is set to the bookmarks string.
 */
package com.belvalin.mvp.ui.favorite;

import android.os.Bundle;
import android.widget.TextView;

import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.res.R;

public class FavoriteNewsActivity extends BaseActionBarActivity {
    FavoriteNewsFragment newsFragment;

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onDataReady() {
        newsFragment = new FavoriteNewsFragment();
        fragmentManager.beginTransaction().add(R.id.favorite_fragment, newsFragment).commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_favorite;
    }

    @Override
    protected void onViewsCreated() {
        super.onViewsCreated();

        TextView title = findViewByIdAndCast(R.id.toolbar_title);
        title.setText(R.string.bookmarks);
    }
}
