/*
 * Presenter for the splash screen. It owns a LanguagePresenter that is attached and detached with
 * the same context and view. It prefetches the splash background image and reads the channel list
 * from a shared ChannelDao, reloading once on an empty result and falling back to repository
 * channels. It also loads placeholder bitmaps on a worker thread and shows the ad once the phone
 * permission request returns. Language selection first stores the language and host URLs, then
 * either runs a language change with finish-on-success or registers and fetches categories.
 */
package com.belvalin.mvp.ui.splash.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.belvalin.ads.ImageLoader2;
import com.belvalin.ads.callback.BitmapListener;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.TypedString;
import com.belvalin.analytics.tracking.AppsFlyerTracker;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ChannelItem;
import com.belvalin.config.AppSettings;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.db.callback.ChannelListCallback;
import com.belvalin.db.dao.ChannelDao;
import com.belvalin.facebook.User;
import com.belvalin.language.ChannelRepository;
import com.belvalin.language.LanguageManager;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.EventFactory;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.presenter.LanguagePresenter;
import com.belvalin.mvp.ui.splash.ads.SplashAdConfig;
import com.belvalin.mvp.ui.splash.contract.SplashView;
import com.belvalin.host.HostConfig;
import com.belvalin.host.HostSelector;
import com.belvalin.net.parser.CategoryParser;
import com.belvalin.permission.PermissionGrantListener;
import com.belvalin.permission.PermissionRequest;
import com.belvalin.res.R;
import com.belvalin.utils.BitmapCache;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.toast.ToastUtils;
import de.greenrobot.event.EventBus;

import java.util.List;

public class SplashPresenter extends BasePresenter<SplashView> {

    private PermissionRequest permissionHelper;

    private LanguagePresenter languagePresenter;

    public SplashPresenter() {
        languagePresenter = new LanguagePresenter();
    }

    @Override
    public void attach(Context context, SplashView view) {
        super.attach(context, view);
        languagePresenter.attach(context, view);
    }

    @Override
    public void detach() {
        super.detach();
        languagePresenter.detach();
    }

    public void downloadSplashAdBg(String url) {
        // Downloads only for style-one splash configs and only when the URL is not already cached.
        if (SplashAdConfig.getInstance().isStyleOne() && !ImageLoader2.getInstance().isCached(url)) {
            ImageLoader2.getInstance().load(url, new BitmapListener() {
                @Override
                public void onLoadStart() {
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        // The bitmap is recycled at once; only the cache side effect of the
                        // download is kept.
                        bitmap.recycle();
                    }
                }
            });
        }
    }

    /**
     * Set after the first empty channel result; it prevents further reloads for the rest of this
     * presenter's life.
     */
    boolean categoryLoadFailed = false;

    /**
     * A non-empty list becomes the subscribed channels. An empty or null list loads channels from
     * ChannelRepository, persists them through categoryCache, and shows ChannelManager's
     * subscribed channels. Nothing happens once the view is detached.
     */
    private void handleChannels(List<ChannelItem> channels) {
        if (getView() != null) {
            if (!ListUtils.isEmpty(channels)) {
                ChannelManager.getInstance().setSubscribedChannels(channels);
                getView().setChannels(channels);
            } else {
                categoryCache.persistChannels(ChannelRepository.loadChannels());
                getView().setChannels(ChannelManager.getInstance().getSubscribedChannels());
            }
        }
    }

    /**
     * Inside fetchCategories this runs before the flag is set, so there the toast depends only on
     * whether the app has launched before.
     */
    private boolean shouldFetchCategories() {
        return !categoryLoadFailed && !AppSettings.getInstance().isLaunched();
    }

    /**
     * Static, so every SplashPresenter shares one DAO instance.
     */
    private static ChannelDao categoryCache = new ChannelDao();

    public void fetchCategories() {
        // Trace: the first empty result reloads with this same callback, may toast, and sets the
        // flag. A second empty result finds the flag set and goes straight to handleChannels.
        // handleChannels runs for every result, including the empty one that triggered the reload.
        categoryCache.load(new ChannelListCallback() {
            @Override
            public void onResult(List<ChannelItem> channels) {
                if (channels == null || channels.size() <= 0) {
                    if (!categoryLoadFailed) {
                        categoryCache.load(this);
                        if (shouldFetchCategories()) {
                            ToastUtils.showShortToast(getContext(), R.string.fetched_categories_failed_tips);
                        }
                        categoryLoadFailed = true;
                    }
                }
                handleChannels(channels);
            }
        });
    }

    public void initLoadingBitmap() {
        // A new thread is started on every call, so placeholder loading stays off the calling
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapCache.loadPlaceholders();
            }
        }).start();
    }

    public void requestPermissionPhone() {

        if (permissionHelper == null) {
            // Created lazily once and reused for later requests.
            permissionHelper = PermissionRequest.forPhone();
        }

        permissionHelper.request(getContext(), new PermissionGrantListener() {

            @Override
            public void onGrantResult(boolean granted) {
                // The ad is shown whether or not the permission was granted.
                getView().showAd();
            }

        });

    }

    public void selectLanguage(String language, boolean showDialog) {

        AppsFlyerTracker.trackEvent(BelvaLinApp.getInstance(), language, null);

        // Runs first, so the language and host URLs are set before the device id and the language
        // flow below.
        setupUrl(language);

        DeviceUserStore.getInstance().generateDeviceId();

        if (showDialog) {

            // Reset before the change starts, so a completion left over from an earlier change is
            // not carried into this one.
            languagePresenter.setChangeCompleted(false);

            languagePresenter.setLanguageListener(new LanguagePresenter.LanguageListener() {

                @Override
                public void onCancelled() {
                    Log.e("", "### -----> change language failed ");
                }

                @Override
                public void onLanguageChanged(String code, User user) {

                    languagePresenter.resetHandler();

                    AnalyticsEvents.setLang(code);
                    // Clears the parser's shared key list, so keys collected under the old
                    // language are not reused.
                    CategoryParser.getKeyList().clear();

                    if (isAttached()) {
                        // Only finishes when a view is still attached; a late callback after
                        // detach skips it.
                        getView().finish();
                    }

                    EventBus.getDefault().post(TypedString.ofText(code));
                    Log.e("", "### ------> change language onSuccess ");

                }

                @Override
                public void onRetry() {
                    EventBus.getDefault().post(TypedString.ofKindTwo());
                }

            });

            languagePresenter.changeLanguage(language);

        } else {

            languagePresenter.setLanguageListener(new LanguagePresenter.LanguageListener() {

                @Override
                public void onLanguageChanged(String languageCode, User user) {
                    if (isAttached()) {
                        // Passing null hands channel loading back to the view after registration.
                        getView().setChannels(null);
                    }
                }

                @Override
                public void onCancelled() {
                    if (isAttached()) {
                        getView().hideAd();
                    }
                }

                @Override
                public void onRetry() {
                }
            });

            languagePresenter.registerAndFetchCategory(false, language, 0);
            LogManager.getInstance().logNow(EventFactory.firstOpenEvent());
        }

        // Runs in both branches; in the dialog branch onLanguageChanged sets it again with the
        // code it receives.
        AnalyticsEvents.setLang(language);
    }

    /**
     * The host is picked from HostSelector only after the language is stored, and refreshUrls runs
     * last so it works from the new host.
     */
    public void setupUrl(String language) {
        LanguageManager.getInstance().setLanguage(getContext(), language);
        HostConfig.setHostUrl(HostSelector.getInstance().currentLanguageName(getContext()));
        HostConfig.refreshUrls();
    }
}
