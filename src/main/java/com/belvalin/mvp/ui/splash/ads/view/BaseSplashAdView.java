/*
 * Shared base for splash ad views: it holds the container, skip label and image, and runs a
 * countdown in seconds on SplashActivity.mainHandler. Subclasses call startCountdown once the ad
 * is visible. Each tick lowers countdown, refreshes the skip text and, at zero, posts a CounterBox
 * event on the default EventBus. A first click pauses the countdown by clearing the handler, after
 * which resume ends the countdown within 10 ms; a second click posts the event directly.
 */
package com.belvalin.mvp.ui.splash.ads.view;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.ads.widgets.AdsImageView;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.CounterBox;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.mvp.ui.splash.ads.SplashAdConfig;
import com.belvalin.res.R;
import com.belvalin.utils.DebugLog;

import de.greenrobot.event.EventBus;

public abstract class BaseSplashAdView<T> implements SplashAdView<T> {

    // 基本填充
    protected ViewGroup container;
    protected TextView skipText;
    protected AdsImageView imageView;

    // 广告数据
    protected T ad;

    protected final Bundle analytics = new Bundle();
    // click by user
    protected boolean clicked = false;
    // ad start show
    protected boolean adShown = false;
    protected int countdown;
    /**
     * Example: countdown 3 runs ticks at about 1, 2 and 3 seconds, showing 2, 1 and 0; the third
     * tick posts the event instead of rescheduling.
     */
    protected Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            updateCountdownText();
            if (countdown <= 0) {
                EventBus.getDefault().post(CounterBox.createDefault());
            } else {
                SplashActivity.mainHandler.postDelayed(countdownTask, 1000);
            }
        }
    };

    /////////////////////////////////// BEGIN OVERRIDE ////////////////////////////
    @Override
    public void resume() {

        DebugLog.logError("", "### resume isClicked : " + clicked);

        // After a click, countdown 1 makes the next tick reach 0 after 10 ms, so returning from
        // the clicked ad ends the countdown.
        if (clicked) {
            countdown = 1;
            SplashActivity.mainHandler.postDelayed(countdownTask, 10);
        }

    }

    @Override
    public void bind(ViewGroup container, T data) {
        this.container = container;
        this.ad = data;

        countdown = SplashAdConfig.getInstance().getShowTimeSec();

    }


    @Override
    public void release() {
        // The splash clears only its own tasks at destroy, so the countdown is dropped here.
        SplashActivity.mainHandler.removeCallbacks(countdownTask);
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
        if (container != null) {
            container.removeAllViews();
        }
        clicked = false;
        container = null;
    }
    /////////////////////////////////// END OVERRIDE ////////////////////////////

    public void clickAd() {
        // Clicks before startCountdown are ignored.
        if (!adShown) {
            return;
        }

        DebugLog.logError("", "### clickAd isClicked : " + clicked);

        if (clicked) {
            EventBus.getDefault().post(CounterBox.createDefault());
        } else {
            clicked = true;
            // Clearing every pending callback and message on the shared handler stops the
            // countdown while the user follows the ad.
            SplashActivity.mainHandler.removeCallbacksAndMessages(null);
        }
    }


    protected void startCountdown() {
        // Clears everything pending on the shared handler, not only countdownTask, before
        // scheduling the first tick one second later.
        SplashActivity.mainHandler.removeCallbacksAndMessages(null);
        SplashActivity.mainHandler.postDelayed(countdownTask, 1000);
        adShown = true;
    }

    protected void updateCountdownText() {
        if (skipText == null) {
            return;
        }
        // If formatting the string with countdown throws, the unformatted text is shown instead.
        try {
            skipText.setText(String.format(skipText.getContext().getString(R.string.click_skip_ad),countdown));
        } catch (Exception e) {
            skipText.setText(R.string.click_skip_ad);
        }
    }

    protected void skip() {
        AnalyticsEvents.logEvent("splash_click_skip", analytics);
        SplashActivity.mainHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().post(CounterBox.createDefault());
    }


}
