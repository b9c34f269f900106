/*
 * Local news list tied to the city stored in AutoLocationStore, plus weather from a
 * LocationPresenter that is attached when views are bound and detached when they are destroyed.
 * The LocalNewsHeaderAdapter, also kept as adapter2, reports each time its header shows. With no
 * city name the list is hidden and a SelectCityFragment fills the choose-location container;
 * otherwise the header and pull-to-refresh are enabled. Refreshes and server fetches use the city
 * key as category, and triggerRefresh is refused with a toast when no city name is set.
 * postHideLoadingEvent performs the switch to a newly chosen city.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.belvalin.adapters.feed.LocalNewsHeaderAdapter;
import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.beans.KeywordEntry;
import com.belvalin.beans.WeatherInfo;
import com.belvalin.config.AutoLocationStore;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.localnews.presenter.LocationPresenter;
import com.belvalin.mvp.ui.localnews.view.LocalNewsView;
import com.belvalin.mvp.ui.search.fragment.SelectCityFragment;
import com.belvalin.res.R;
import com.belvalin.utils.toast.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalNewsFragment extends NewsListFragment implements LocalNewsView {

    private LocationPresenter locationPresenter;
    private LinearLayout cityContainer;
    private LocalNewsHeaderAdapter adapter2;
    private boolean cityPickerShown = false;
    private SelectCityFragment cityFragment;

    private void resumeHook() {
        if (locationPresenter == null) {
            locationPresenter = new LocationPresenter();
        }
        // The presenter is created once and reused, but attach runs on every call, from bindViews
        // and again from postHideLoadingEvent.
        locationPresenter.attach(getActivity(), this);
    }

    private void pauseHook() {
        recyclerView.setVisibility(View.GONE);
        cityContainer.setVisibility(View.VISIBLE);
        cityFragment = SelectCityFragment.newInstance(2);
        // commitAllowingStateLoss lets the picker be shown even after the fragment state has been
        // saved.
        getFragmentManager().beginTransaction().replace(R.id.choose_location_container, cityFragment).commitAllowingStateLoss();
    }

    private boolean hasLocation() {
        return !TextUtils.isEmpty(AutoLocationStore.getInstance().getCityName());
    }

    private void hideCityPicker() {
        recyclerView.setVisibility(View.VISIBLE);
        cityContainer.setVisibility(View.GONE);
        // Removal is skipped when the picker was never shown or is already detached.
        if (cityFragment != null && !cityFragment.isDetached()) {
            getFragmentManager().beginTransaction().remove(cityFragment).commit();
        }
    }

    private void logChooseCity() {
        Map<String, String> params = new HashMap<>();
        params.put("city", showScrollBarsDelayed());
        FlurryAgent.logEvent("choose_city_m", params);
        AnalyticsEvents.localChoose(showScrollBarsDelayed());
    }

    private void clearWeather() {
        locationPresenter.saveWeather(null);
        adapter2.clearLocalNews();
    }


    private void saveLocation(String lat, String lng) {
        locationPresenter.saveLocationInfo(lat, lng);
        locationPresenter.fetchWeather(false);
    }

    private void logCitySearch(String city) {
        if (getActivity() == null) return;
        if (TextUtils.isEmpty(city)) return;
        String lng = LanguageManager.getInstance().getLanguage(getActivity());
        // The event name is choose_city_ followed by the language string, and the city is
        // lowercased, so one city typed in different cases is counted under a single value per
        // language.
        String key = "choose_city_" + lng;
        Map<String, String> param = new HashMap<>();
        param.put("city", city.toLowerCase());
        FlurryAgent.logEvent(key, param);
    }

    @Override
    public void restoreNewsList() {
        super.restoreNewsList();
        // Weather is read from the cache here, which needs locationPresenter to exist already;
        // bindViews creates it.
        locationPresenter.fetchWeatherFromCache();
    }

    @Override
    public void showLocateFailed() {
    }

    public void showLocalNews() {
        if (adapter2 != null) {
            adapter2.showHeader();
        }
        recyclerView.setRefreshEnabled(true);
    }

    @Override
    protected String showScrollBarsDelayed() {
        return AutoLocationStore.getInstance().getCityKey().toLowerCase();
    }

    public void reportVisibleItems() {
        ((LocalNewsHeaderAdapter) getAdapter()).loadLocation();
        logCitySearch(showScrollBarsDelayed());
    }

    /**
     * The order matters. The presenter is attached before clearWeather uses it, the flag is set
     * before onRefresh, and the picker is hidden last.
     */
    public void postHideLoadingEvent() {
        resumeHook();
        clearWeather();
        buildTipAnimator();
        getAdapter().clearItems();
        showLocalNews();
        onRefresh();
        reportVisibleItems();
        logChooseCity();
        hideCityPicker();
    }

    public void buildTipAnimator() {
        // While set, reportNetworkStats skips the parent's work; onDestroyView clears the flag.
        cityPickerShown = true;
    }

    @Override
    public void onRefresh() {
        // The city key is lowercased only when non-empty, and it is given to the presenter before
        // super.onRefresh, which fetches news by this category; weather is then fetched with true.
        category = AutoLocationStore.getInstance().getCityKey();
        if (!TextUtils.isEmpty(category)) {
            category = category.toLowerCase();
        }
        presenter.setCategory(category);
        super.onRefresh();
        locationPresenter.fetchWeather(true);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        cityContainer = (LinearLayout) view.findViewById(R.id.choose_location_container);
        resumeHook();
    }

    @Override
    public void showLocation(KeywordEntry entry) {
    }

    @Override
    public void showAutoLocated(boolean located) {
    }

    @Override
    public void showWeather(WeatherInfo info) {
        if (info == null) {
            adapter2.clearLocalNews();
            return;
        }
        locationPresenter.saveWeather(info);
        adapter2.bindNewsData(info);
        FlurryAgent.logEvent("show_weather");

    }

    @Override
    public void showLatLng(String latLng) {
        // Searching from index 1 keeps a leading minus sign on the latitude from being read as the
        // separator: "-12.5-77.3" splits at 5 into "-12.5" and "77.3". A null or empty string, or
        // one with no later dash, gives sep -1 and clears the local news header instead.
        int sep = TextUtils.isEmpty(latLng) ? -1 : latLng.indexOf('-', 1);
        if (sep > 0) {
            saveLocation(latLng.substring(0, sep), latLng.substring(sep + 1));
        } else {
            adapter2.clearLocalNews();
        }
    }

    @Override
    public void showCities(boolean auto, List<KeywordEntry> entries) {
    }

    @Override
    protected NewsListAdapter createAdapter() {
        // Runs each time the header is shown, so the picker or the news is chosen by whether a
        // city name is stored at that moment; loadLocation runs in both cases.
        adapter2 = new LocalNewsHeaderAdapter(new LocalNewsHeaderAdapter.HeaderShownListener() {
            @Override
            public void onHeaderShown() {
                if (TextUtils.isEmpty(AutoLocationStore.getInstance().getCityName())) {
                    pauseHook();
                } else {
                    showLocalNews();
                }
                adapter2.loadLocation();
            }
        });
        return adapter2;
    }

    @Override
    public void onNewItemsLoaded(int found) {
        super.onNewItemsLoaded(found);
        // Zero found leaves the rows untouched, while a positive count redraws every row, not only
        // the new ones.
        if (found > 0 && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        // Runs after super creates the NewsListPresenter, which this flag then marks as local.
        presenter.setLocalNews(true);
    }

    @Override
    protected void reportNetworkStats() {
        if (!cityPickerShown) {
            super.reportNetworkStats();
        }
    }

    @Override
    protected void fetchFromServer(String category) {
        // The category argument is ignored and the raw city key is passed, without the lowercasing
        // that onRefresh applies.
        super.fetchFromServer(AutoLocationStore.getInstance().getCityKey());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_local;
    }

    @Override
    protected void showPlaceHolders() {
        // hasLocation tests the city name, while fetching uses the city key.
        if (!hasLocation()) return;
        super.showPlaceHolders();
    }

    @Override
    public void triggerRefresh() {
        if (!hasLocation()) {
            ToastUtils.showShortToast(getActivity(), R.string.city_not_found);
            return;
        }

        super.triggerRefresh();
    }

    @Override
    public void onDestroyView() {
        cityPickerShown = false;
        if (locationPresenter != null) {
            locationPresenter.detach();
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser && adapter2 != null) {
            // When the page is hidden with no city key, an attached picker has its search reset.
            if (TextUtils.isEmpty(AutoLocationStore.getInstance().getCityKey())) {
                if (cityFragment != null && !cityFragment.isDetached()) {
                    cityFragment.resetSearch();
                }
            }
        }
    }
}
