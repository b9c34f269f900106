/*
 * Shows a list header that pairs a location row with a weather card. The constructor wires up both
 * parts. The location row opens city selection and shows a "change" or "choose" label based on the
 * city passed in. The weather views are looked up, and a per-language description bundle is loaded
 * into static fields shared by all instances. Callers then push data through showWeather, which
 * hides the card for null or stale data and otherwise fills temperatures, description, update time
 * and icon; tapping the card opens the weather page.
 */
package com.belvalin.adapters.vh.recycler.news.header;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.WeatherInfo;
import com.belvalin.callback2.ClickListener;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.localnews.SelectCityActivity;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.res.R;
import com.belvalin.utils.BundleXmlReader;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.date.RelativeTimeFormatter;
import com.belvalin.utils.date.UtcRelativeTimeFormatter;
import com.belvalin.utils.toast.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LocationWeatherHolder extends NewsViewHolder {

    /**
     * Language read when the holder is built. It is static, so every instance sees the value read
     * by the most recently created holder, and getWeatherDesc picks its bundle by it.
     */
    private static String currentLanguage;
    /**
     * Description tables keyed by weather name, one per supported language. They are static and
     * loaded only while null, so each table's XML is parsed once per process.
     */
    private static Bundle enBundle;
    private static Bundle hiBundle;
    /**
     * City the holder was created with; it is passed to the city picker and decides which location
     * label shows.
     */
    private String city = "";
    /**
     * Last value handed to bindWeather; it may be null, which openWeatherDetail checks before
     * opening anything.
     */
    private WeatherInfo weather;
    // weather views
    private View weatherLayout;
    private TextView updateTimeTv;
    private TextView tempHighTv, tempLowTv, tempNowTv;
    private TextView primaryTv, detailTv;
    private ImageView weatherPicIv;
    // location views
    private View locationLayout;
    private TextView chooseLocationTv, changeLocationTv;

    /**
     * The city must be set before initLocationViews runs, because that call chooses the location
     * labels from it.
     */
    public LocationWeatherHolder(View itemView, String city) {
        super(itemView);
        this.city = city;
        initLocationViews();
        initWeatherViews();
    }

    private void initLocationViews() {
        locationLayout = findViewOrNull(R.id.rl_header_location_layout);
        // Tapping anywhere on the location row opens the city picker, subject to openCitySelect's
        // network check.
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCitySelect();
            }
        });
        changeLocationTv = (TextView) findViewOrNull(R.id.tv_header_location_change);
        chooseLocationTv = (TextView) findViewOrNull(R.id.tv_header_location_choose);
        updateLocationState(city);
    }

    private void initWeatherViews() {
        // The language must be stored before loadWeatherDescriptions, which reads it to decide
        // which bundle to parse.
        currentLanguage = LanguageManager.getInstance().getLanguage(getContext());
        loadWeatherDescriptions();
        weatherLayout = findViewOrNull(R.id.ll_weather_layout);
        weatherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWeatherDetail();
            }
        });
        updateTimeTv = (TextView) findViewOrNull(R.id.tv_weather_update_time);
        tempHighTv = (TextView) findViewOrNull(R.id.tv_weather_temp_high);
        tempLowTv = (TextView) findViewOrNull(R.id.tv_weather_temp_low);
        tempNowTv = (TextView) findViewOrNull(R.id.tv_weather_temp_now);
        primaryTv = (TextView) findViewOrNull(R.id.tv_weather_primary);
        detailTv = (TextView) findViewOrNull(R.id.tv_weather_detail);
        weatherPicIv = (ImageView) findViewOrNull(R.id.iv_weather_pic);
    }

    /**
     * Shows the icon for the current weather code and shifts it horizontally. It is only called
     * from bindWeather after weather is known to be non-null and fresh.
     */
    private void updateWeatherIcon() {
        String url = weatherIconUrl(weather.normalizedCode);
        ImageLoader.getInstance().displayImage(url, weatherPicIv, ImageOptions.getWeatherOptions());
        // make weather pic miss-aligned to middle
        int middle = (DeviceInfo.getScreenSize(getContext()).x - DeviceInfo.dpToPx(getContext(), 30.0F)) / 2;
        // The left margin stops 60dp short of that midpoint: 495 - 180 = 315px in the same
        // example. The right margin is 6dp, which is 18px there.
        int margin = middle - DeviceInfo.dpToPx(getContext(), 60.0F);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) weatherPicIv.getLayoutParams();
        params.setMargins(margin, 0, DeviceInfo.dpToPx(getContext(), 6.0F), 0);
        weatherPicIv.setLayoutParams(params);
    }

    private void openWeatherDetail() {
        // Nothing opens and no analytics are logged unless weather was bound and carries a
        // non-empty page address.
        if (weather != null && !TextUtils.isEmpty(weather.weatherPage)) {
            BrowserActivity.start(getContext(), weather.weatherPage);
            FlurryAgent.logEvent("click_weather");
            AnalyticsEvents.weatherClick();
        }
    }

    /**
     * Parses only the bundle for the current language, and only while it is still null. For any
     * language other than "en" or "hi" nothing is loaded, and descriptions come back as "".
     */
    private void loadWeatherDescriptions() {
        if (currentLanguage.equalsIgnoreCase("en") && enBundle == null) {
            enBundle = BundleXmlReader.readExtras(getContext().getResources(), R.xml.weather_desc_en);
        } else if (currentLanguage.equalsIgnoreCase("hi") && hiBundle == null) {
            hiBundle = BundleXmlReader.readExtras(getContext().getResources(), R.xml.weather_desc_hi);
        }
    }

    /**
     * Builds the icon address by placing the normalized weather code between a fixed static path
     * and a .png suffix.
     */
    private String weatherIconUrl(String iconCode) {
        return "http://static.feedapp.example/images/weather/" + iconCode + ".png";
    }

    /**
     * Fills the weather card from the given data. A null value clears the stored weather and
     * returns with the views unchanged.
     */
    private void bindWeather(WeatherInfo weather) {
        this.weather = weather;
        if (this.weather == null) return;
        // don't show if older than 12 hours
        int hours = RelativeTimeFormatter.hoursBetween(System.currentTimeMillis(), weather.updateTime * 1000L);
        // At 12 or more hours apart the card is hidden, and the text and icon updates are skipped.
        if (hours >= 12) {
            weatherLayout.setVisibility(View.GONE);
            return;
        }
        tempNowTv.setText(formatTemp(this.weather.temperature));
        tempHighTv.setText(formatTemp(this.weather.high));
        tempLowTv.setText(formatTemp(this.weather.low));
        // update desc
        String weatherDesc = getWeatherDesc(this.weather.weatherName);
        // An unknown key gives null and an unsupported language gives "", so in both cases the
        // primary and detail texts keep what they showed before.
        if (!TextUtils.isEmpty(weatherDesc)) {
            // A comma splits the description into a main line and a detail line, so "Rain,Light
            // showers" shows "Rain" with "Light showers" below. Text after a second comma is not
            // shown.
            if (weatherDesc.contains(",")) {
                String[] details = weatherDesc.split(",");
                primaryTv.setText(details[0]);
                detailTv.setText(details[1]);
                detailTv.setVisibility(View.VISIBLE);
            } else {
                primaryTv.setText(weatherDesc);
                detailTv.setVisibility(View.GONE);
            }
        }
        // update updateTime
        String updateTimeString = UtcRelativeTimeFormatter.getInstance().formatUnixSeconds(this.weather.updateTime);
        if (!TextUtils.isEmpty(updateTimeString)) {
            String updated = getContext().getString(R.string.updated);
            // The label and the relative time are joined by a colon with no space.
            updateTimeTv.setText(updated + ":" + updateTimeString);
        }
        // The icon is updated last, and only for non-null, fresh weather, since the earlier
        // returns skip it.
        updateWeatherIcon();
    }

    /**
     * Returns the description for a weather name from the current language's bundle, or "" when
     * that language has no loaded bundle. Bundle.getString returns null for an unknown key.
     */
    private String getWeatherDesc(String key) {
        Bundle bundle = null;
        // load bundle from enBundle or hiBundle
        if (currentLanguage.equalsIgnoreCase("en") && enBundle != null) {
            bundle = enBundle;
        } else if (currentLanguage.equalsIgnoreCase("hi") && hiBundle != null) {
            bundle = hiBundle;
        } else {
            return "";
        }
        return bundle.getString(key);
    }

    private String formatTemp(int temp) {
        // Whole degrees with a Celsius sign, so 25 becomes "25℃".
        return String.format("%d℃", temp);
    }

    /**
     * When offline, shows a no-network toast and stops. Otherwise it starts the city picker with
     * the current city under the "city" extra.
     */
    public void openCitySelect() {
        if (!DeviceInfo.isNetworkAvailable(getContext())) {
            ToastUtils.showShortToast(getContext(), R.string.no_network);
            return;
        }
        Intent intent = new Intent(getContext(), SelectCityActivity.class);
        intent.putExtra("city", this.city);
        getContext().startActivity(intent);
    }

    /**
     * Empty; this header's content comes from showWeather and updateLocationState, not from a news
     * item.
     */
    @Override
    public void bind(int position, NewsItem item) {

    }

    /**
     * Empty, so the header reports no item click; taps are handled by the location and weather
     * listeners instead.
     */
    @Override
    protected void notifyClick(NewsItem data, ClickListener<NewsItem> listener) {

    }

    /**
     * Entry point for weather data. Null hides the card; otherwise the card is made visible and
     * the show event is logged before binding. bindWeather may still hide the card again for stale
     * data.
     */
    public void showWeather(WeatherInfo weather) {
        if (weather == null) {
            weatherLayout.setVisibility(View.GONE);
            return;
        }

        weatherLayout.setVisibility(View.VISIBLE);
        AnalyticsEvents.weatherShow();
        // update UI
        bindWeather(weather);
    }

    /**
     * A non-empty city whose lowercase form differs from the "local" string shows the change
     * label. An empty city, or one matching that string, shows the choose label.
     */
    public void updateLocationState(String city) {
        if (!TextUtils.isEmpty(city) && !city.toLowerCase().equals(getContext().getString(R.string.local))) {
            changeLocationTv.setVisibility(View.VISIBLE);
            chooseLocationTv.setVisibility(View.GONE);
        } else {
            changeLocationTv.setVisibility(View.GONE);
            chooseLocationTv.setVisibility(View.VISIBLE);
        }
    }
}
