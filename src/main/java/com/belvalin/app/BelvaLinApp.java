package com.belvalin.app;

import android.app.Application;
import android.content.Context;

import com.belvalin.BuildConfig;
import com.belvalin.SdkCore;
import com.belvalin.analytics.FlurryEventLogger;
import com.belvalin.analytics.LogManager;
import com.belvalin.analytics.UseTimeTracker;
import com.belvalin.analytics.background.BackgroundListener;
import com.belvalin.analytics.background.BackgroundTracker;
import com.belvalin.analytics.fallback.NoopGoogleAnalyticsLogger;
import com.belvalin.analytics.tracking.AppsFlyerTracker;
import com.belvalin.app.init.InitThread;
import com.belvalin.app.task.DailyTask;
import com.belvalin.channel.ChannelInfo;
import com.belvalin.config.AppInitConfig;
import com.belvalin.config.AppSettings;
import com.belvalin.config.UserConfig;
import com.belvalin.host.HostConfig;
import com.belvalin.imagecache.BitmapMemoryCache;
import com.belvalin.mvp.ui.main.presenter.DeepLinkPresenter;
import com.belvalin.network.NetworkManager;
import com.belvalin.news.NetworkChangeHandler;
import com.belvalin.news.NetworkMonitor;
import com.belvalin.quickread.receiver.ScreenReceiver;
import com.belvalin.utils.FlurryInitializer;
import com.belvalin.utils.leakcanary.EventBusRegistry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: the process-wide instance, its background executor and network monitor, and
 * the start-up of the SDK core, networking, image loading and analytics.
 */
public class BelvaLinApp extends Application {
    private static BelvaLinApp instance;

    /**
     * True while no activity of the app is in the foreground (as at process start); a push pops
     * up over the top activity only while it is false.
     */
    public static boolean appInBackground = true;

    private NetworkMonitor networkMonitor;
    private ExecutorService executor = Executors.newFixedThreadPool(2);

    public static BelvaLinApp getInstance() {
        return instance;
    }

    /** The UI-test build ("uitest" flavor): prompts, popups and remote fetches stay off. */
    public static boolean isTestMode() {
        return "uitest".equalsIgnoreCase(SdkCore.flavor);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Static initialisers of receivers and configs read the instance before onCreate runs.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The SDK core comes first: every settings store reads its prefs through its context.
        SdkCore.DEBUG = BuildConfig.DEBUG;
        SdkCore.isDebug = BuildConfig.DEBUG;
        SdkCore.enabled = BuildConfig.DEBUG;
        SdkCore.flavor = BuildConfig.FLAVOR;
        SdkCore.appTag = BuildConfig.BUILD_TYPE;
        SdkCore.init(this);
        SdkCore.setAdProvider(new FlurryEventLogger());
        SdkCore.setConfigProvider(NoopGoogleAnalyticsLogger.getInstance());
        SdkCore.setImageCache(BitmapMemoryCache.getInstance());

        ChannelInfo.parse(UserConfig.getInstance().getChannel(this));
        // The host first: NetworkManager's init re-sends stored read records to it.
        HostConfig.initFromContext(this);
        NetworkManager.getInstance().init(this);
        initImageLoader();

        NetworkChangeHandler networkHandler = new NetworkChangeHandler(this);
        networkHandler.register();
        networkMonitor = networkHandler;
        LogManager.getInstance().setConfig(networkMonitor);
        ScreenReceiver.register(this);

        BackgroundTracker.init(this).addListener(new BackgroundListener() {
            @Override
            public void onForeground() {
                appInBackground = false;
            }

            @Override
            public void onBackground() {
                appInBackground = true;
                UseTimeTracker.getInstance().stop();
            }
        });

        AppSettings.getInstance().checkVersion(this);

        FlurryInitializer.getInstance().initFlurry(this);
        if (AppInitConfig.getInstance().isAppsflyerEnabled()) {
            startDailyTask();
        }
        DeepLinkPresenter.fetchFBDeferredLink(this);
        EventBusRegistry.setupLeakCanary(this);
    }

    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /** Starts attribution tracking, then reports the day's session once, off the main thread. */
    private void startDailyTask() {
        final DailyTask task = new DailyTask() {
            @Override
            protected void execute() {
                AppsFlyerTracker.startTracking(BelvaLinApp.this);
            }
        };
        new InitThread() {
            @Override
            public void run() {
                task.run();
            }
        }.start();
    }

    public NetworkMonitor getDataManager() {
        return networkMonitor;
    }

    public Executor getThreadExecutor() {
        return executor;
    }

    /** Drops the queued background work; a new executor takes later work. */
    public void pauseExecutor() {
        executor.shutdownNow();
        executor = Executors.newFixedThreadPool(2);
    }
}
