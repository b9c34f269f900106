/*
 * Shows a NativeAd as an image that fills the container, with a skip label and a countdown. bind
 * inflates the layout, hides the container and starts an image load whose result comes back
 * through a weakly held ImageCallback. showImage then starts the countdown, logs timing, makes the
 * container visible and binds the ad to the image view with a listener that routes clicks to
 * clickAd. All analytics events share the "type" key set in bind.
 */
package com.belvalin.mvp.ui.splash.ads.view.nativead;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.ads.ImageLoader2;
import com.belvalin.ads.NativeAd;
import com.belvalin.ads.callback.AdEventListener;
import com.belvalin.ads.callback.EmptyBitmapListener;
import com.belvalin.ads.widgets.AdsImageView;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.CounterBox;
import com.belvalin.mvp.ui.splash.ads.view.BaseSplashAdView;
import com.belvalin.res.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class NativeSplashAdView extends BaseSplashAdView<NativeAd> {

    /////////////////////////////////// BEGIN OVERRIDE ////////////////////////////
    @Override
    public void bind(ViewGroup container, NativeAd data) {
        super.bind(container, data);
        analytics.putString("type", "belvalin");

        LayoutInflater.from(container.getContext()).inflate(R.layout.splash_image_ad_layout, container, true);

        // The container stays invisible until the bitmap arrives in showImage, so an empty frame
        // is not shown.
        container.setVisibility(View.INVISIBLE);

        imageView = (AdsImageView) container.findViewById(R.id.ad_imageview);
        skipText = (TextView) container.findViewById(R.id.skip_tv);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();

            }
        });

        // A null ad leaves the layout inflated but hidden; otherwise adStyle replaces the config
        // show time as the countdown.
        if (data != null) {
            AnalyticsEvents.logEvent("splash_loaded_ad", analytics);
            // 以秒为单位
            countdown = data.adStyle;
            // 开始载入图片
            loadStartTime = System.currentTimeMillis();
            ImageLoader2.getInstance().load(data.url, new ImageCallback(this));
        }

    }

    @Override
    public void clickAd() {
        // Without an ad or an actionKey, a click neither pauses the countdown nor posts the event.
        if (ad == null || TextUtils.isEmpty(ad.actionKey)) {
            return;
        }
        super.clickAd();
    }
    /////////////////////////////////// END OVERRIDE ////////////////////////////

    /////////////////////////////////// BEGIN PRIVATE ////////////////////////////
    private long loadStartTime;

    private void showImage(Bitmap bitmap) {
        // release nulls container, so a bitmap delivered after release is dropped here.
        if (ad == null || container == null) {
            return;
        }
        if (imageView == null) {
            return;
        }
        startCountdown();
        AnalyticsEvents.logEvent("splash_show_ad", analytics);
        // Load-to-display time in ms: a load started at t=1000 and shown at t=2500 logs 1500 under
        // "value", together with the analytics keys.
        long duration = System.currentTimeMillis() - loadStartTime;
        Bundle durBundle = new Bundle();
        durBundle.putLong("value", duration);
        durBundle.putAll(analytics);
        AnalyticsEvents.logEvent("splash_loaded_img", durBundle);
        container.setVisibility(View.VISIBLE);
        // A negative adStyle is shown as 0; the first tick then drops below zero and posts the
        // event.
        countdown = Math.max(0, countdown);
        updateCountdownText();

        ad.setListener(new AdEventListener() {
            @Override
            public void onStart() {
                EventBus.getDefault().post(CounterBox.createDefault());
            }

            @Override
            public void onShown(NativeAd data) {
            }

            @Override
            public void onClicked(NativeAd data) {
                clickAd();
            }
        });

        imageView.bindAd(ad, bitmap);
    }

    ///////////////////////////////// INNER ////////////////////////
    static class ImageCallback extends EmptyBitmapListener {

        /**
         * A weak reference lets the view be collected while the image load is pending; the result
         * is then dropped.
         */
        protected final WeakReference<NativeSplashAdView> viewRef;

        public ImageCallback(NativeSplashAdView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().showImage(bitmap);
            }
        }
    }
}
