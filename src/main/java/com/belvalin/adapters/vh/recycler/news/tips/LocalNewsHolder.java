/*
 * Tip row that offers to set the reader's city for local news, backed by a LocationPresenter
 * attached in the constructor. Location results arrive either as ActivityResult events through
 * setLocationEvent or as KeywordEntry values through showLocation. Either way the city is stored,
 * and hasLocation switches what the two buttons do. Confirming a found city uploads it through the
 * presenter; a successful upload saves the city, broadcasts it and posts a flags-4 event.
 * Dismissing fades the row out and posts a flags-3 event.
 */
package com.belvalin.adapters.vh.recycler.news.tips;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.ActivityResult;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.KeywordEntry;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.WeatherInfo;
import com.belvalin.callback2.ClickListener;
import com.belvalin.config.AutoLocationStore;
import com.belvalin.mvp.ui.localnews.presenter.LocationPresenter;
import com.belvalin.mvp.ui.localnews.view.LocalNewsView;
import com.belvalin.res.R;
import de.greenrobot.event.EventBus;

import java.util.List;

public class LocalNewsHolder extends NewsViewHolder implements LocalNewsView {
    private TextView setLocationTv, confirmLocationTv;
    /**
     * Set true by showLocation and false by showLocateFailed. It starts false, so before any
     * result both buttons take their no-location path.
     */
    private boolean hasLocation;
    /**
     * cityKey and cityName are filled by showLocation and read when uploading and after a
     * successful upload.
     */
    private String cityKey;
    private String cityName;
    /**
     * Per-holder flag, so the tips-shown event is logged only on this instance's first bind.
     */
    private boolean tipsShown = false;
    private LocationPresenter locationPresenter;

    public LocalNewsHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
        locationPresenter = new LocationPresenter();
        locationPresenter.attach(getContext(), this);
    }

    /**
     * Posts an ActivityResult with flags 4 on the default EventBus.
     */
    private void postCitySetEvent() {
        ActivityResult event = new ActivityResult();
        event.flags = 4;
        EventBus.getDefault().post(event);
    }

    private void dismissWithAnimation() {
        // Fades the whole row from opaque to transparent over 300 ms; the event below is posted
        // only after the animation ends.
        ObjectAnimator animator = ObjectAnimator.ofFloat(itemView, "alpha", 1.0f, 0.0f);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ActivityResult event = new ActivityResult();
                event.flags = 3;
                EventBus.getDefault().post(event);
                // Also stores a status string in AutoLocationStore, so the dismissal is recorded
                // outside this holder.
                AutoLocationStore.getInstance().setAutoLocationStatus("_auto_location_aleady");
            }
        });
        animator.start();
    }

    /**
     * Sends an app-wide broadcast with action "com.belvalin.city" carrying the city key, the name
     * and whether the city was auto-located. It is static, so it can be called without a holder.
     */
    public static void broadcastCity(String keyword, String name, boolean auto) {
        Intent intent = new Intent("com.belvalin.city");
        intent.putExtra("city_key", keyword);
        intent.putExtra("city_name", name);
        intent.putExtra("auto_located", auto);
        BelvaLinApp.getInstance().sendBroadcast(intent);
    }

    /**
     * Looks up the two buttons and attaches all three click listeners. bind calls it again, and
     * setOnClickListener replaces earlier listeners rather than adding to them.
     */
    private void bindViews(View parent) {
        setLocationTv = (TextView) parent.findViewById(R.id.set_location_tv);
        confirmLocationTv = (TextView) parent.findViewById(R.id.confirm_location_tv);

        parent.findViewById(R.id.news_not_interesting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });
        setLocationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a city found, this button posts the city-set event; without one it
                // dismisses the row.
                if (hasLocation) {
                    AnalyticsEvents.logNamedEvent("Local_set_location");
                    postCitySetEvent();
                    return;
                }
                AnalyticsEvents.logNamedEvent("Local_remove_local");
                dismissWithAnimation();
            }
        });
        confirmLocationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String event;
                // With a city found, confirming uploads it with the third argument true; without
                // one it posts the city-set event instead.
                if (hasLocation) {
                    locationPresenter.uploadLocationCity(cityName, cityKey, true);
                    event = "Local_upload_city";
                } else {
                    postCitySetEvent();
                    event = "Local_to_choose";
                }
                AnalyticsEvents.logNamedEvent(event);
            }
        });
    }

    /**
     * Acts only on events with flags 2. Type 1 shows event.extra as the key and event.label as the
     * name, type 2 shows the failure state, and other types are ignored.
     */
    private void handleLocationEvent(ActivityResult event) {
        if (event.flags != 2) {
            return;
        }
        if (event.type == 1) {
            showLocation(event.extra, event.label);
        } else if (event.type == 2) {
            showLocateFailed();
        }
    }

    /**
     * The list hands the location result to its rows as their location event.
     */
    @Override
    public void setLocationEvent(ActivityResult locationEvent) {
        // The base class receives the event first; null events are passed to it but not handled
        // here.
        super.setLocationEvent(locationEvent);
        if (locationEvent != null) {
            handleLocationEvent(locationEvent);
        }
    }

    @Override
    public void showLatLng(String latLng) {

    }

    @Override
    public void showLocateFailed() {
        // Failure swaps the button texts and background and clears hasLocation, so the buttons
        // fall back to dismissing and choosing.
        setLocationTv.setText(R.string.dog_no);
        setLocationTv.setBackgroundResource(R.drawable.local_button_failed_bg);
        confirmLocationTv.setText(R.string.dog_yes);
        hasLocation = false;
        AnalyticsEvents.logNamedEvent("Local_get_location_failed");
    }

    /**
     * bindViews runs on every bind, finding the views again and replacing their listeners.
     */
    @Override
    public void bind(int position, NewsItem item) {
        super.bind(position, item);
        bindViews(itemView);
        if (!tipsShown) {
            tipsShown = true;
            AnalyticsEvents.logNamedEvent("Local_tips_show");
        }
    }

    /**
     * Empty, so no item click handler is installed for this row; only its buttons react.
     */
    @Override
    public void setClickHandler(NewsItem data, ClickListener<NewsItem> listener) {

    }

    @Override
    public void showWeather(WeatherInfo weather) {

    }

    @Override
    public void showLocation(KeywordEntry location) {
        if (location != null) {
            showLocation(location.key, location.name);
        }
    }

    /**
     * Stores the city and shows its key, not its display name, on the confirm button; the set
     * button gets the set_location text.
     */
    public void showLocation(String keyword, String name) {
        cityKey = keyword;
        cityName = name;
        setLocationTv.setText(R.string.set_location);
        confirmLocationTv.setText(keyword);
        hasLocation = true;
        AnalyticsEvents.logNamedEvent("Local_get_location");
    }

    @Override
    public void showAutoLocated(boolean uploadSuccess) {
        // Only a successful upload is saved to AutoLocationStore and broadcast, with auto set to
        // false. The city-set event follows 100 ms later through the set button's message queue.
        if (uploadSuccess) {
            AutoLocationStore.getInstance().setCityName(cityName);
            AutoLocationStore.getInstance().setCityKey(cityKey);
            broadcastCity(cityKey, cityName, false);
            setLocationTv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    postCitySetEvent();
                }
            }, 100);
        }
        // Logs "Local_upload_true" or "Local_upload_false".
        AnalyticsEvents.logNamedEvent("Local_upload_" + String.valueOf(uploadSuccess));
    }

    @Override
    public void showCities(boolean isAutoLocation, List<KeywordEntry> list) {

    }
}
