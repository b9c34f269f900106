/*
 * Decides whether the recommendation feed shows a location item, and drives automatic location
 * through one shared LocationPresenter. handleRecommendTab acts only on the "rec" tab outside the
 * other-language mode, and only when a local channel is selected. It then uploads a known city,
 * starts a location lookup or inserts the location item, depending on the stored city and status.
 * The item's state comes from the location status and a per-language saved value, and
 * removeLocationItem takes the item out again.
 */
package com.belvalin.utils.toast;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.analytics.model.ActivityResult;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.AutoLocationStore;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.localnews.presenter.LocationPresenter;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.ListUtils;

import java.util.List;

public class LocationNewsManager {
    public static LocationNewsManager instance;
    private LocationPresenter presenter = new LocationPresenter();

    private LocationNewsManager() {
    }

    public synchronized static LocationNewsManager getInstance() {
        if (instance == null) instance = new LocationNewsManager();
        return instance;
    }

    private void insertLocationItem(NewsListAdapter adapter) {
        ActivityResult result = createLocationState();
        // Needs more than three items and skips feeds where hasPlaceholderAtSecond is true.
        if (adapter.getItems().size() > 3 && !adapter.hasPlaceholderAtSecond()) {
            NewsItem location = NewsItem.createEmpty();
            location.type = 36;
            location.newsId = "FOR_U_LOCATION_TYPE";
            // List.remove relies on NewsItem.equals, so whether an earlier location item is
            // replaced depends on that method.
            adapter.getItems().remove(location);
            adapter.getItems().add(2, location);
            result.flags = 2;
            adapter.setLocationEvent(result);
        }
    }

    private boolean isLocalChannelEnabled() {
        List<ChannelItem> channelItems = ChannelManager.getInstance().getCandidateChannels();
        boolean notEmpty = ListUtils.isNotEmpty(channelItems);
        int index = -1;
        if (notEmpty) {
            for (int i = 0; i < channelItems.size(); i++) {
                if ("local".equalsIgnoreCase(channelItems.get(i).category) && channelItems.get(i).selected) {
                    index = i;
                }
            }
        }
        return index != -1;
    }

    /**
     * If the status is failed, the result has type 2. Otherwise, with no saved pair, the fresh
     * ActivityResult comes back unchanged, and a saved pair such as "a,b" gives type 1 with label
     * "a" and extra "b".
     */
    private ActivityResult createLocationState() {
        ActivityResult result = new ActivityResult();
        if (!isLocationFailed()) {
            if (getSavedLocation() == null) {
                return result;
            }
            String[] location = getSavedLocation();
            if (location != null && location.length > 1) {
                result.label = location[0];
                result.extra = location[1];
                result.type = 1;
                return result;
            }
        }
        result.type = 2;
        return result;
    }

    private boolean isLocationFailed() {
        return "_auto_location_failed".equals(AutoLocationStore.getInstance().getAutoLocationStatus());
    }

    private boolean isLocationAlreadyChecked() {
        return "_auto_location_aleady".equalsIgnoreCase(AutoLocationStore.getInstance().getAutoLocationStatus());
    }

    private String[] getSavedLocation() {
        String locationPrefix = LanguageManager.getInstance().getLanguage(BelvaLinApp.getInstance());
        SharedPreferences preferences = AutoLocationStore.getInstance().getPrefs();
        // The key is the current language followed by "_auto_location_status". A stored value
        // without a comma splits to one element and yields null, the same as an empty value.
        String savedLoc = preferences.getString(locationPrefix + "_auto_location_status", "");
        if (!TextUtils.isEmpty(savedLoc)) {
            String[] state = savedLoc.split(",");
            if (state != null && state.length > 1) return state;
        }
        return null;
    }

    public void handleRecommendTab(Context context, String selectedTab, NewsListAdapter adapter) {
        if (selectedTab.equalsIgnoreCase("rec")
                && !LanguageManager.getInstance().isOtherLanguage(context)) {
            if (!isLocalChannelEnabled()) return;
            String cityKey = AutoLocationStore.getInstance().getCityKey();
            String cityLabel = AutoLocationStore.getInstance().getCityName();
            String status = AutoLocationStore.getInstance().getAutoLocationStatus();
            if (!TextUtils.isEmpty(cityLabel)) {
                if (TextUtils.isEmpty(status)) {
                    // A known city with no status yet is uploaded through the presenter; once a
                    // status is set, nothing happens here.
                    presenter.attach(context, null);
                    presenter.uploadLocationCity(cityKey.toLowerCase(), cityLabel, false);
                }
            } else {
                if (TextUtils.isEmpty(status)) {
                    presenter.attach(context, null);
                    presenter.setAutoLocated(true);
                    // With no city and no status, a lookup starts; the cast requires context to be
                    // an Activity here.
                    presenter.fetchCitiesAndLocation((Activity) context);
                } else {
                    // Any status other than the already-checked value, including the failed one,
                    // shows the location item.
                    if (!isLocationAlreadyChecked()) {
                        insertLocationItem(adapter);
                    }
                }
            }
        }
    }

    public void removeLocationItem(NewsListAdapter adapter) {
        if (adapter != null && adapter.getItems().size() > 0) {
            int locationPosition = -1;
            for (int i = 0; i < adapter.getItems().size(); i++) {
                // The loop keeps the last type-36 position, so only that one item is removed per
                // call.
                if (36 == adapter.getItems().get(i).type) locationPosition = i;
            }
            if (locationPosition != -1) adapter.removeItemAt(locationPosition);
        }
    }

    public void detachPresenter() {
        presenter.detach();
    }
}
