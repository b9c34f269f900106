/*
 * RelativeLayout that hosts a splash ad. loadAd asks AdLoaderFactory for a loader matching the
 * type string and starts it with a callback. On success the callback has the loader show the ad
 * inside this layout. onResume and release only forward to the loader, so they do nothing until
 * loadAd has produced a non-null loader.
 */
package com.belvalin.mvp.ui.splash.ads.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belvalin.mvp.ui.splash.ads.AdLoaderFactory;
import com.belvalin.mvp.ui.splash.ads.loader.SplashAdLoadCallback;
import com.belvalin.mvp.ui.splash.ads.loader.SplashAdLoader;
import com.belvalin.utils.DebugLog;

import java.lang.ref.WeakReference;

/**
 * Layout to display splash ads; the ad type to use is given through {@link #loadAd(String)}.
 */
public class SplashAdParentLayout extends RelativeLayout {

    private SplashAdLoader adLoader;

    public SplashAdParentLayout(Context context) {
        this(context, null);
    }

    public SplashAdParentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashAdParentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Static, and holds the layout only weakly, so a pending load does not keep the layout or its
     * Context alive; once the layout is collected, a late success is dropped.
     */
    private static final class ParentLayoutListener implements SplashAdLoadCallback {

        final WeakReference<SplashAdParentLayout> parentRef;

        public ParentLayoutListener(WeakReference<SplashAdParentLayout> parentRef) {
            this.parentRef = parentRef;
        }

        @Override
        public void onSuccess(Object obj) {
            if (parentRef != null && parentRef.get() != null) {
                parentRef.get().dispatchAdEvent(obj);
            }
        }

        @Override
        public void onFailure() {
        }
    }

    /**
     * Lets the loader that fetched the ad render it into this layout; does nothing if no loader
     * exists.
     */
    private void dispatchAdEvent(Object ad) {
        if (adLoader != null) {
            adLoader.show(this, ad);
        }
    }

    public void release() {
        if (adLoader != null) {
            adLoader.release();
        }
    }

    public void loadAd(String type) {

        // Each call replaces the current loader. An unknown type yields null, so nothing loads and
        // resume and release become no-ops.
        adLoader = AdLoaderFactory.create(getContext(), type);
        if (adLoader == null) {
            return;
        }

        DebugLog.logError("", "### SplashAdLayout ad type : " + type + ", loader : " + adLoader);

        adLoader.load(new ParentLayoutListener(new WeakReference<>(this)));
    }

    public void onResume() {
        if (adLoader != null) {
            adLoader.resume();
        }
    }

}
