/*
 * Provides a search screen for choosing a city. Both a submitted search and each keyword change
 * run the same SelectCityFragment filter, and clearing the results clears that filter. Activity
 * results are reposted on the default EventBus as ActivityResult events so subscribers outside
 * this activity receive them.
 */
package com.belvalin.mvp.ui.localnews;

import android.app.Fragment;
import android.content.Intent;

import com.belvalin.analytics.model.ActivityResult;
import com.belvalin.mvp.ui.search.BaseSearchActivity;
import com.belvalin.mvp.ui.search.fragment.SelectCityFragment;

import de.greenrobot.event.EventBus;

public class SelectCityActivity extends BaseSearchActivity{

    SelectCityFragment cityFragment;

    @Override
    protected void doSearch(String keyword) {
        cityFragment.filterCities(keyword);
    }

    @Override
    protected void onKeywordChanged(String keyword) {
        cityFragment.filterCities(keyword);
    }

    @Override
    protected Fragment createFragment() {
        // Creates the fragment only once and reuses it afterwards. doSearch, onKeywordChanged and
        // clearResults dereference cityFragment, so they depend on createFragment having run
        // first.
        if(cityFragment == null){
            cityFragment = SelectCityFragment.newInstance(1);
        }
        return cityFragment;
    }

    @Override
    protected void onSearchReset() {

    }

    @Override
    protected void clearResults() {
        cityFragment.clearFilter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EventBus.getDefault().post(new ActivityResult(requestCode, resultCode, data));
    }
}
