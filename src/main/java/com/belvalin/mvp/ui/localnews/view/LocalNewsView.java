/*
 * Callbacks through which LocationPresenter shows city lists, a located city, lookup failure,
 * upload success, weather and geocoded coordinates.
 */
package com.belvalin.mvp.ui.localnews.view;

import com.belvalin.beans.KeywordEntry;
import com.belvalin.beans.WeatherInfo;
import com.simple.mvp.BaseView;

import java.util.List;

public interface LocalNewsView extends BaseView {
    void showLatLng(String name);
    void showCities(boolean fromRemote, List<KeywordEntry> list);
    void showAutoLocated(boolean success);
    void showLocateFailed();
    void showWeather(WeatherInfo weatherInfo);
    void showLocation(KeywordEntry entry);
}
