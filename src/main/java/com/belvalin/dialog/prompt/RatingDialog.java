/*
 * Star-rating prompt that starts at five stars and enables the confirm button only while the
 * rating is above zero. On confirm, five stars send the user to the store and suppress future
 * rating prompts through the presenter, while lower ratings go to the optional okListener. Either
 * way, the rating is logged to three analytics channels before PromptDialog dismisses the dialog.
 */
package com.belvalin.dialog.prompt;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.mvp.ui.main.presenter.ShareRatingPresenter;
import com.belvalin.res.R;
import com.belvalin.applink.ActionLogSender;
import com.belvalin.utils.store.StoreRater;

import java.util.HashMap;
import java.util.Map;

public class RatingDialog extends PromptDialog {

    private ShareRatingPresenter presenter;
    private RatingBar ratingBar;
    private View.OnClickListener okListener;

    public RatingDialog(Context context) {
        super(context, R.layout.app_rating_dialog);
        setupRatingBar();

        presenter = new ShareRatingPresenter();
        presenter.attach(context,null);
    }

    private void setupRatingBar() {
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        // Set before the change listener is attached, so this default does not trigger it.
        ratingBar.setRating(5.0F);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rightNowText.setEnabled(rating > 0);
            }
        });
    }

    @Override
    protected void onConfirm() {
        // whole stars only, kept as a float for the logged values
        float rating = (int) ratingBar.getRating();
        // Example: 4.5 stars truncates to 4.0, fails this test and goes to okListener; the logged
        // string is then "4.0".
        if (rating == 5.0F) {
            StoreRater.rateApp(getContext(), "");
            presenter.neverRatingDialogShow();
        } else if (okListener != null) {
            // Passes the confirm TextView as the clicked view; with no listener, a rating below
            // five is only logged.
            okListener.onClick(rightNowText);
        }

        //flurry
        Map<String, String> params = new HashMap<>();
        params.put("rating", String.valueOf(rating));
        FlurryAgent.logEvent("click_rating_ok", params);

        Bundle fbParams = new Bundle();
        fbParams.putFloat("rating", rating);
        AnalyticsEvents.logNamedEvent("prom_rating_value");
        ActionLogSender.logEvent(getContext(), "fb_mobile_rate", fbParams);
    }

    @Override
    public void show() {
        super.show();
        FlurryAgent.logEvent("show_rating_dialog");
    }

    public void setOkListener(View.OnClickListener listener) {
        this.okListener = listener;
    }
}
