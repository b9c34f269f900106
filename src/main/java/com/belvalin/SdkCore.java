/*
 * Holds the SDK's process-wide static state: flags set by the host app, the application context,
 * and replaceable image-cache, event-tracker and bundle-tracker providers. init stores the
 * application context, starts the Tracker with the enabled flag, then launches a background thread
 * that creates the local database and records the advertising and device ids. Each provider getter
 * returns what its setter stored, or else a fallback singleton. Flags such as enabled must be set
 * before init, because init reads enabled once when it starts the Tracker.
 */
package com.belvalin;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.belvalin.callback.EventBundleTracker;
import com.belvalin.callback.EventTracker;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.analytics.fallback.NoopFlurryLogger;
import com.belvalin.analytics.fallback.NoopGoogleAnalyticsLogger;
import com.belvalin.tracking.Tracker;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.imagecache.BitmapMemoryCache;
import com.simple.database.DatabaseBuilder;

public class SdkCore {

    /**
     * Read by init when it starts the Tracker, so changing it after init does not reach the
     * Tracker.
     */
    public static boolean enabled;
    public static String appTag = "";
    /** The build's debug flag (BuildConfig.DEBUG). */
    public static boolean DEBUG;
    /** Turns on the debug log and the analytics' own logging. */
    public static boolean isDebug;
    /** The build flavor; "uitest" marks the UI-test build. */
    public static String flavor = "";
    /**
     * Null until init runs; the background thread reads it through getAppContext.
     */
    private static Context appContext;
    private static ImageLoader.ImageCache imageCache;
    private static EventTracker adProvider;
    private static volatile EventBundleTracker configProvider;

    public static void init(Context context) {
        // Stored before the thread starts, since the thread reads this field and would see null
        // otherwise.
        appContext = context.getApplicationContext();
        Tracker.getInstance().init(appContext, enabled);
        startBackgroundInit();
    }

    public static void setImageCache(ImageLoader.ImageCache imageCache) {
        SdkCore.imageCache = imageCache;
    }

    public static void setAdProvider(EventTracker adProvider) {
        SdkCore.adProvider = adProvider;
    }

    public static void setConfigProvider(EventBundleTracker configProvider) {
        SdkCore.configProvider = configProvider;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static ImageLoader.ImageCache getImageCache() {
        // A cache set through setImageCache wins; otherwise the shared BitmapMemoryCache is used.
        if (imageCache != null) {
            return imageCache;
        }
        return BitmapMemoryCache.getInstance();
    }

    public static EventTracker getAdProvider() {
        if (adProvider != null) {
            return adProvider;
        }
        return NoopFlurryLogger.getInstance();
    }

    public static EventBundleTracker getConfigProvider() {
        if (configProvider != null) {
            return configProvider;
        }
        return NoopGoogleAnalyticsLogger.getInstance();
    }

    public static Context getAppContext() {
        return appContext;
    }

    private static void startBackgroundInit() {
        new Thread("belvalin-sdk-thread") {
            @Override
            public void run() {
                // The database is created with version 54 and name "belvalin.db" on this thread,
                // off the caller's thread, together with the advertising id lookup.
                new DatabaseBuilder(appContext)
                        .setVersion(
                                54
                        ).setDatabaseName("belvalin.db").create();
                String advertisingId = DeviceInfo.getAdvertisingId(getAppContext());
                // A null or empty advertising id is not stored, so the store keeps whatever it
                // held before.
                if (!TextUtils.isEmpty(advertisingId)) {
                    DeviceUserStore.getInstance().setAdvertisingId(advertisingId);
                }
                // Runs whether or not an advertising id was found.
                DeviceUserStore.getInstance().ensureDeviceId();
            }
        }.start();
    }

}
