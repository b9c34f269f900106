/*
 * Resolves the user's city and weather for a local news screen and pushes each result to an
 * attached LocalNewsView. City lists come from a local cache and from the remote API into the
 * shared cities field. startLocating asks for GPS permission and then runs LocationFinder. A found
 * city is applied directly; a missing one, or a denied permission, falls back to an IP lookup that
 * must match a known city. Weather data and coordinates live in WeatherStore, and the located
 * city's status lives in AutoLocationStore. attach and detach register the presenter with EventBus
 * and release the locator, activity reference and permission listener.
 */
package com.belvalin.mvp.ui.localnews.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.adapters.vh.recycler.news.tips.LocalNewsHolder;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.ActivityResult;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.LocationApi;
import com.belvalin.beans.KeywordEntry;
import com.belvalin.beans.WeatherInfo;
import com.belvalin.callback2.Callback;
import com.belvalin.config.AutoLocationStore;
import com.belvalin.dialog.DialogUtils;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.localnews.weather.WeatherStore;
import com.belvalin.mvp.ui.localnews.location.LocationFinder;
import com.belvalin.mvp.ui.localnews.view.LocalNewsView;
import com.belvalin.net.ApiError;
import com.belvalin.net.parser.CategoryParser;
import com.belvalin.permission.PermissionGrantListener;
import com.belvalin.permission.PermissionRequest;
import com.belvalin.utils.CityCache;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.toast.ToastUtils;
import com.belvalin.res.R;
import com.simple.database.callback.DbCallback;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The view is held by BasePresenter, so every callback checks getView() before using it; a
 * response that arrives after detach is dropped or only logged.
 */
public class LocationPresenter extends BasePresenter<LocalNewsView> {
    /**
     * Created on the first runLocator call and reused afterwards; released in detach.
     */
    private LocationFinder locator;
    /**
     * Held weakly so a pending lookup does not keep the activity alive; logChooseCity reads it
     * through isActivityGone.
     */
    private WeakReference<Activity> activityRef;
    /**
     * The latest city list from the cache or the API; it stays null until one of them delivers,
     * and isKnownCity matches IP results against it.
     */
    private List<KeywordEntry> cities;
    /**
     * Created on the first startLocating call; detach clears its listener so a late grant result
     * is not delivered.
     */
    private PermissionRequest locationProvider;

    /**
     * Holds the presenter weakly so a slow locator cannot keep a detached presenter alive, and
     * carries autoLocate through to applyLocation.
     */
    public static class LocationCallback implements LocationFinder.LocationCallback {
        WeakReference<LocationPresenter> presenter;
        boolean autoLocate;

        public LocationCallback(LocationPresenter presenter, boolean autoLocate) {
            this.presenter = new WeakReference<>(presenter);
            this.autoLocate = autoLocate;
        }

        @Override
        public void onWeatherLoaded(KeywordEntry entry) {
            LocationPresenter p = presenter.get();
            if (p == null)
                return;

            // A null entry or a blank name counts as a failed device lookup, so the IP lookup runs
            // instead.
            if (entry != null && !TextUtils.isEmpty(entry.name)) {
                p.onLocationResolved(entry, autoLocate);
            } else {
                p.locateByIp(autoLocate);
            }
        }
    }

    private LocationApi api = ApiFactory.createLocationApi();

    public boolean isLocating = false;
    /**
     * Sent with setCity, and read again when its response arrives, to decide whether the city is
     * stored and broadcast.
     */
    private boolean autoLocated = false;

    @Override
    public void attach(Context c, LocalNewsView view) {
        // The check keeps a second attach from registering the same presenter twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        super.attach(c, view);
    }

    @Override
    public void detach() {
        EventBus.getDefault().unregister(this);
        if (locator != null)
            locator.release();
        activityRef = null;
        if (locationProvider != null) {
            locationProvider.clearListener();
            locationProvider = null;
        }
        super.detach();
    }

    /**
     * Shows the cached list first (fromRemote false), then the remote one (fromRemote true). A
     * failed remote call still calls showCities(true, ...) with whatever cities holds, which is
     * null if the cache gave nothing.
     */
    public void fetchCities(final Activity activity) {
        activityRef = new WeakReference<>(activity);

        // local cache
        CityCache.loadCities(new DbCallback<List<KeywordEntry>>() {
            @Override
            public void onResult(List<KeywordEntry> list) {
                // A null or empty cache result is ignored, and cities is only set while a view is
                // attached.
                if (!ListUtils.isNotEmpty(list)) {
                    return;
                }
                if (getView() != null) {
                    cities = list;
                    getView().showCities(false, cities);
                }
            }
        });

        // remote
        api.getCities(new Callback<List<KeywordEntry>>() {
            @Override
            public void onResult(ApiError error, List<KeywordEntry> result) {
                // A successful remote result replaces the cached list whenever it arrives,
                // whichever finished first; a failed one leaves the cached list.
                if (error == null && result != null) {
                    cities = result;
                }
                if (getView() != null) {
                    getView().showCities(true, cities);
                }
            }
        });
    }

    /**
     * Each source that delivers starts locating with autoLocate false, so the found city is saved
     * and uploaded rather than only shown. The remote callback starts locating even on failure,
     * relying on the isLocating guard against a second run.
     */
    public void fetchCitiesAndLocation(final Activity activity) {
        activityRef = new WeakReference<>(activity);
        CityCache.loadCities(new DbCallback<List<KeywordEntry>>() {
            @Override
            public void onResult(List<KeywordEntry> list) {
                // An empty cache does not start locating; the remote callback still can.
                if (ListUtils.isEmpty(list)) {
                    return;
                }

                cities = list;
                startLocating(activity, false);
            }
        });

        api.getCities(new Callback<List<KeywordEntry>>() {
            @Override
            public void onResult(ApiError error, List<KeywordEntry> keywordEntries) {
                if (error == null && keywordEntries != null) {
                    cities = keywordEntries;
                }
                startLocating(activity, false);
            }
        });
    }

    public void startLocating(Activity activity, final boolean autoLocate) {
        // Only one lookup at a time; isLocating is set in runLocator and cleared when a city is
        // resolved or the IP lookup answers.
        if (isLocating) {
            return;
        }

        if (activity == null) {
            return;
        }

        // Reused across calls so detach can clear a single listener.
        if (locationProvider == null) {
            locationProvider = PermissionRequest.forGps();
        }

        locationProvider.request(activity, new PermissionGrantListener() {
            @Override
            public void onGrantResult(boolean granted) {
                if (granted) {
                    runLocator(activity, autoLocate);
                } else {
                    // A denied permission falls back to the IP lookup.
                    locateByIp(autoLocate);
                }
            }
        });
    }

    /**
     * A device-located city is applied without the known-city check that the IP path uses.
     */
    private void onLocationResolved(KeywordEntry entry, boolean autoLocate) {
        logLocatedCity(entry.url);
        logChooseCity(entry.url);
        applyLocation(entry, autoLocate);
        isLocating = false;
    }

    /**
     * Thin wrapper around getIpCity that forwards the error and JSON unchanged; a null callback
     * simply discards the result.
     */
    private void requestIpLocation(final Callback<JSONObject> callback) {
        api.getIpCity(new Callback<JSONObject>() {
            @Override
            public void onResult(ApiError error, JSONObject json) {
                if (callback != null) {
                    callback.onResult(error, json);
                }
            }
        });
    }

    private void locateByIp(final boolean autoLocate) {
        AnalyticsEvents.localIpStart();
        requestIpLocation(new Callback<JSONObject>() {
            @Override
            public void onResult(ApiError error, JSONObject json) {
                // Any response ends the locating state; an error, an empty response or a parse
                // exception goes to the failure path.
                isLocating = false;
                if (error == null && json != null && json.length() > 0) {
                    try {
                        // A parse exception is caught below and ends in onLocateFailed, as does a
                        // blank url or a city missing from the list.
                        KeywordEntry c = new CategoryParser().parseCategory(json);
                        if (TextUtils.isEmpty(c.url) || !isKnownCity(c.url)) {
                            onLocateFailed(autoLocate);
                        } else {
                            logLocatedIpCity(c.url);
                            applyLocation(c, autoLocate);
                        }
                        // Returning here keeps the failure call below for the error,
                        // empty-response and exception cases only.
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                onLocateFailed(autoLocate);
            }
        });
    }

    /**
     * With autoLocate the entry is only shown. Otherwise the status is stored as name and url
     * joined by a comma (name "Paris", url "paris" gives "Paris,paris") and uploaded without a
     * progress dialog.
     */
    private void applyLocation(KeywordEntry entry, boolean autoLocate) {
        if (entry == null) {
            return;
        }
        if (autoLocate) {
            if (getView() != null) {
                getView().showLocation(entry);
            }
        } else {
            AutoLocationStore.getInstance().setAutoLocationStatus(entry.name + "," + entry.url);
            uploadLocationCity(entry.name, entry.url, false);
        }
    }

    /**
     * Always notifies the view and logs "Locate_failed" to both analytics sinks; only a non-auto
     * lookup also posts an ActivityResult event and records the failure status.
     */
    private void onLocateFailed(boolean autoLocate) {
        if (getView() != null) {
            getView().showLocateFailed();
        }
        FlurryAgent.logEvent("Locate_failed");
        AnalyticsEvents.logNamedEvent("Locate_failed");
        if (!autoLocate) {
            ActivityResult ar = new ActivityResult();
            ar.type = 2;
            ar.flags = 1;
            EventBus.getDefault().post(ar);

            AutoLocationStore.getInstance().setAutoLocationStatus("_auto_location_failed");
        }
    }

    private boolean isActivityGone() {
        // True when no activity was set, it has been collected, or it is finishing.
        return (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing());
    }

    /**
     * Compares the input case-insensitively with each city's name and url; the last match wins.
     * "PARIS" matches an entry named "Paris". With no match, or a null list, it logs
     * "city_not_match" with the input and returns false.
     */
    private boolean isKnownCity(String entry) {
        String matchedName = "";
        String matchedUrl = "";

        if (cities != null) {
            String cityName = entry.toLowerCase();
            for (KeywordEntry c : cities) {
                if (cityName.equals(c.name.toLowerCase()) || cityName.equals(c.url.toLowerCase())) {
                    matchedName = c.name;
                    matchedUrl = c.url; // get the present url form cities
                }
            }
        }

        if ((TextUtils.isEmpty(matchedUrl) && TextUtils.isEmpty(matchedName))) {
            Map<String, String> params = new HashMap<>();
            params.put("city", entry);
            FlurryAgent.logEvent("city_not_match", params);
        }
        return !TextUtils.isEmpty(matchedName);
    }

    /**
     * Posts an ActivityResult with only flags set, for EventBus subscribers elsewhere.
     */
    private void postLocatingEvent() {
        ActivityResult ar = new ActivityResult();
        ar.flags = 3;
        EventBus.getDefault().post(ar);
    }

    /**
     * The offline check only applies when a dialog is requested; a silent upload is sent
     * regardless. An error, a null or a false response shows showAutoLocated(false), and a true
     * one goes to handleAutoLocated.
     */
    public void uploadLocationCity(final String cityKey, final String cityName, final boolean showProgressDialog) {

        if (!hasNetwork() && showProgressDialog) {
            ToastUtils.showShortToast(getContext(), R.string.no_network);
            return;
        }

        Context context = getContext();
        // A dialog is built whenever the context is an Activity, but it is shown only when
        // requested and the activity is not finishing.
        final ProgressDialog progressDialog = (context != null && context instanceof Activity)
                ? new ProgressDialog(context) : null;
        if (progressDialog != null && showProgressDialog) {
            if (!((Activity) context).isFinishing())
                progressDialog.show();
        }

        api.setCity(cityKey, cityName, autoLocated, new Callback<Boolean>() {
            @Override
            public void onResult(ApiError error, Boolean success) {
                if (showProgressDialog) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        DialogUtils.dismissDialogSafely(progressDialog);
                    }
                }
                if (error != null || success == null || success == false) {
                    // failed.
                    if (getView() != null) {
                        getView().showAutoLocated(false);
                    }
                    return;
                }
                handleAutoLocated(success);
            }

            private void handleAutoLocated(Boolean success) {
                // Any successful upload records this status. Only when autoLocated is set are the
                // key and name stored and broadcast to LocalNewsHolder.
                AutoLocationStore.getInstance().setAutoLocationStatus("_auto_location_aleady");
                if (autoLocated) {
                    AutoLocationStore.getInstance().setCityKey(cityKey);
                    AutoLocationStore.getInstance().setCityName(cityName);

                    AnalyticsEvents.logNamedEvent("auto_located_in_foru");
                    LocalNewsHolder.broadcastCity(cityKey, cityName, true);
                }

                // The locating event is posted only while a view is attached, together with the
                // success display.
                if (getView() != null) {
                    postLocatingEvent();
                    getView().showAutoLocated(success);
                }
            }
        });
    }

    /**
     * EventBus delivers this on the main thread by its method name. Only type 5 is handled, and it
     * is forwarded to the locator if one exists; other types are ignored.
     */
    public void onEventMainThread(ActivityResult ar) {
        switch (ar.type) {
            case 5:
                if (locator != null) {
                    locator.onActivityResult(ar.requestCode, ar.resultCode, ar.data);
                }
                break;
        }
    }

    /**
     * The locator keeps the activity it was first built with, while activityRef is refreshed.
     * Setting a new callback on each run makes the latest autoLocate value apply.
     */
    private void runLocator(Activity activity, boolean autoLocate) {
        activityRef = new WeakReference<>(activity);
        isLocating = true;

        if (locator == null) {
            locator = new LocationFinder(activity);
        }
        locator.setCallback(new LocationCallback(this, autoLocate));
        locator.connect();
    }

    private WeatherInfo buildCachedWeather() {
        long updateTime = WeatherStore.getInstance().getUpdateTime();

        // An update time of 0 means no weather is stored; saveWeather(null) writes exactly that.
        if (updateTime == 0) {
            return null;
        }

        WeatherInfo info = new WeatherInfo();
        info.updateTime = updateTime;
        info.normalizedCode = WeatherStore.getInstance().getCode();
        info.code = WeatherStore.getInstance().getRawCode();
        info.weatherPage = WeatherStore.getInstance().getPage();
        info.temperature = WeatherStore.getInstance().getTemp();
        info.high = WeatherStore.getInstance().getHighTemp();
        info.low = WeatherStore.getInstance().getLowTemp();
        return info;
    }

    /**
     * Does nothing offline. With stored coordinates it requests weather and passes the result,
     * null or not, to the view. Without them, and only when reqByCity is set, it geocodes the
     * stored city name; otherwise nothing is requested.
     */
    public void fetchWeather(boolean reqByCity) {
        if (!DeviceInfo.isNetworkAvailable(getContext()))
            return;

        String lat = WeatherStore.getInstance().getLatitude();
        String lng = WeatherStore.getInstance().getLongitude();

        String locId = WeatherStore.getInstance().getLocationId();

        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            api.getWeather(lat, lng, locId, new Callback<WeatherInfo>() {
                @Override
                public void onResult(ApiError error, WeatherInfo info) {
                    if (getView() != null) {
                        getView().showWeather(info);
                    }
                }
            });
        } else if (reqByCity) {
            String cityName = AutoLocationStore.getInstance().getCityName();
            if (!TextUtils.isEmpty(cityName)) {
                fetchLatLng(cityName);
            }
        }
    }

    public void fetchLatLng(String city) {
        // The string is passed to the view whether or not the call reported an error.
        api.geocodeAddress(city, new Callback<String>() {
            @Override
            public void onResult(ApiError error, String s) {
                if (getView() != null) {
                    getView().showLatLng(s);
                }
            }
        });
    }

    /**
     * These are the coordinates that fetchWeather reads to request weather.
     */
    public void saveLocationInfo(String lat, String lng) {
        WeatherStore.getInstance().setLatitude(lat);
        WeatherStore.getInstance().setLongitude(lng);
    }

    public void saveWeather(WeatherInfo info) {
        // Null clears coordinates, location id and every weather field, so buildCachedWeather then
        // returns null and fetchWeather stops using coordinates.
        if (info == null) {
            WeatherStore.getInstance().setLatitude("");
            WeatherStore.getInstance().setLongitude("");

            WeatherStore.getInstance().setLocationId("");

            WeatherStore.getInstance().setUpdateTime(0L);
            WeatherStore.getInstance().setCode("");
            WeatherStore.getInstance().setRawCode("");
            WeatherStore.getInstance().setPage("");
            WeatherStore.getInstance().setTemp(0);
            WeatherStore.getInstance().setHighTemp(0);
            WeatherStore.getInstance().setLowTemp(0);
            return;
        }

        // Coordinates are left as they are; only the location id and the weather fields are
        // replaced.
        WeatherStore.getInstance().setLocationId(String.valueOf(info.locationId));

        WeatherStore.getInstance().setUpdateTime(info.updateTime);
        WeatherStore.getInstance().setCode(info.normalizedCode);
        WeatherStore.getInstance().setRawCode(info.code);
        WeatherStore.getInstance().setPage(info.weatherPage);
        WeatherStore.getInstance().setTemp(info.temperature);
        WeatherStore.getInstance().setHighTemp(info.high);
        WeatherStore.getInstance().setLowTemp(info.low);
    }

    public void fetchWeatherFromCache() {
        if (getView() != null) {
            getView().showWeather(buildCachedWeather());
        }
    }

    /**
     * Returns this so it can be chained before uploadLocationCity.
     */
    public LocationPresenter setAutoLocated(boolean autoLocated) {
        this.autoLocated = autoLocated;
        return this;
    }

    private void logLocatedIpCity(String cityName) {
        Map<String, String> map = new HashMap<>();
        map.put("city", cityName);
        FlurryAgent.logEvent("located_ip_city", map);
        AnalyticsEvents.localIpDone(cityName);
    }

    private void logChooseCity(String city) {
        // Skipped when the activity is gone, because the language lookup needs it.
        if (isActivityGone()) {
            return;
        }

        if (TextUtils.isEmpty(city)) {
            return;
        }
        // The event name ends with the activity's language, and the city is sent lowercased.
        String eventName = "choose_city_"
                + LanguageManager.getInstance().getLanguage(activityRef.get());
        Map<String, String> map = new HashMap<>();
        map.put("city", city.toLowerCase());
        FlurryAgent.logEvent(eventName, map);
    }

    private void logLocatedCity(String cityName) {
        Map<String, String> map = new HashMap<>();
        map.put("city", cityName);
        FlurryAgent.logEvent("located_city", map);

        AnalyticsEvents.localCityName(cityName);
    }
}
