/*
 * Puts one header row, showing location and weather, above the news rows and shifts every news
 * position by the header count. The header view and its holder are built on first request and then
 * kept, so bindNewsData, loadLocation and clearLocalNews all act on that same holder and do
 * nothing until it exists. loadLocation also stores the city name that is used when the holder is
 * built later.
 */
package com.belvalin.adapters.feed;

import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.adapters.vh.recycler.news.header.LocationWeatherHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.WeatherInfo;
import com.belvalin.config.AutoLocationStore;
import com.belvalin.res.R;

public class LocalNewsHeaderAdapter extends NewsListAdapter {

    public interface HeaderShownListener{
        void onHeaderShown();
    }

    private HeaderShownListener listener2;

    private View headerView;

    // number of header rows placed before the news items
    private int headerCount = 1;
    private LocationWeatherHolder localNewsViewHolder;
    private String location;

    public LocalNewsHeaderAdapter(HeaderShownListener listener2) {
        this.listener2 = listener2;
    }

    @Override
    public int getItemCount() {
        // With 5 news items this reports 6 rows, and the header takes position 0.
        return super.getItemCount() + headerCount;
    }

    @Override
    public NewsViewHolder createNewsViewHolder(ViewGroup viewGroup, int type) {
        // 12 is the view type of the local news header
        if (type == 12) {
            if (headerView == null)
                headerView = inflateView(viewGroup, R.layout.header_local_news);
            if (localNewsViewHolder == null)
                localNewsViewHolder = new LocationWeatherHolder(headerView, location);
            if (listener2 != null) {
                // The listener fires on every creation request for the header type, not just once.
                listener2.onHeaderShown();
            }
            return localNewsViewHolder;
        }
        return super.createNewsViewHolder(viewGroup, type);
    }

    public void bindNewsData(WeatherInfo weatherInfo) {
        if (localNewsViewHolder != null)
            localNewsViewHolder.showWeather(weatherInfo);
    }

    @Override
    public int getFooterCount() {
        return headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 12;
        }
        // Other positions reach the base lookup through getItem below, which subtracts the header:
        // position 3 reads news item 2.
        return super.getItemViewType(position);
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewsViewHolder(parent, viewType);
    }

    public void showHeader() {
        if (headerView != null)
            headerView.setVisibility(View.VISIBLE);
    }

    public NewsItem getNewsItem(int position) {
        // Header positions have no news item, so this returns null for them.
        if (position < headerCount)
            return null;
        return super.getItem(position - headerCount);
    }

    @Override
    public NewsItem getItem(int position) {
        return getNewsItem(position);
    }

    public void loadLocation() {
        location = AutoLocationStore.getInstance().getCityName();
        if (localNewsViewHolder != null)
            localNewsViewHolder.updateLocationState(location);
    }

    public void clearLocalNews() {
        if (localNewsViewHolder != null)
            localNewsViewHolder.showWeather((WeatherInfo) null);
    }
}
