/*
 * Fetches Firebase Remote Config values and spreads them into the app's configuration singletons.
 * fetchRemoteConfig initializes Firebase on a worker thread and starts a fetch. The shared
 * completion listener activates the fetched values when the fetch succeeds, and calls
 * onFetchComplete either way, which runs applyAllConfig on its own thread. applyAllConfig reads
 * each key from the lazily created FirebaseRemoteConfig instance, puts defaults in place of empty
 * values, parses JSON or numbers, and hands the results to the matching config classes. The static
 * remoteConfig instance and cacheExpirationSeconds are shared by every method, and the lock-screen
 * news flag must be stored before the quick-read step reads it.
 */
package com.belvalin.remoteconfig;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.belvalin.SdkCore;
import com.belvalin.ad.config.BannerAdConfig;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.BundleCommand;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.AppInitConfig;
import com.belvalin.config.AppStyleConfig;
import com.belvalin.config.DetailAdsConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.config.ImageCountConfig;
import com.belvalin.config.PreloadWebResConfig;
import com.belvalin.config.PromotionConfig;
import com.belvalin.config.QuickReadConfig;
import com.belvalin.config.QuickReadTipsConfig;
import com.belvalin.config.RefreshParamsConfig;
import com.belvalin.config.TipsShareConfig;
import com.belvalin.config.UpConfig;
import com.belvalin.ad.config2.AdConfigManager;
import com.belvalin.dialog.video.VideoTipsManager;
import com.belvalin.mvp.ui.main.helper.HomeBadgeConfig;
import com.belvalin.mvp.ui.main.helper.VideoBadgeConfig;
import com.belvalin.mvp.ui.newsdetail.html.ResourceDownloadTask;
import com.belvalin.mvp.ui.push.PushConfig;
import com.belvalin.mvp.ui.quiz.QuizConfig;
import com.belvalin.mvp.ui.splash.ads.SplashAdConfig;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.storage.FileUtils;
import com.belvalin.utils.cdn.CdnTester;
import com.belvalin.res.R;
import com.simple.imagebrowser.util.ImageUrlHasher;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigManager {
    /**
     * Fetch cache lifetime in seconds (3600 is one hour); getRemoteConfig drops it to 0 when
     * developer mode is on.
     */
    private static long                              cacheExpirationSeconds = 3600L;
    private static FirebaseRemoteConfig              remoteConfig;
    /**
     * Built once from SdkCore.enabled; getRemoteConfig applies it the first time it creates the
     * instance.
     */
    private static final  FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(SdkCore.enabled).build();

    /**
     * Shared by every fetch, so all fetches lead to the same activate-then-apply path.
     */
    private static OnCompleteListener<Void> fetchCompleteListener = new OnCompleteListener<Void>() {
        @Override
        public void onComplete(Task task) {
            // Fetched values only replace the active ones after a successful fetch.
            if (task.isSuccessful()) {
                getRemoteConfig().activateFetched();
            }
            // Runs even when the fetch failed, so the config classes still receive the currently
            // active values or the XML defaults.
            onFetchComplete();
        }
    };

    /**
     * Firebase initialization and the fetch start off the calling thread. The completion listener
     * is registered against the activity, so the Tasks API scopes it to that activity's lifecycle
     * and delivers it on the main thread.
     */
    public static void fetchRemoteConfig(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fetch is started only when initializeApp returns an app instance.
                if (FirebaseApp.initializeApp(activity.getApplicationContext()) != null) {
                    // The receiver getRemoteConfig() is evaluated before the argument, so on the
                    // first call a developer-mode switch to 0 is already in place when
                    // cacheExpirationSeconds is read.
                    getRemoteConfig().fetch(cacheExpirationSeconds).addOnCompleteListener(activity, fetchCompleteListener);
                }
            }
        }).start();
    }

    /**
     * Decides whether a resource file must be downloaded again. The file path belongs to the new
     * URL's task and is checked against the hash of the previously stored URL.
     */
    private static boolean isDownloadNeeded(String newUrl, String oldUrl, File cacheFile, File cacheFileParent) {
        // An empty new URL or a missing directory means there is nothing to download to.
        if (TextUtils.isEmpty(newUrl) || cacheFileParent == null) {
            return false;
        }

        if (cacheFile == null) {
            return false;
        }

        // same version
        if (cacheFile.getAbsolutePath().contains(ImageUrlHasher.hash(oldUrl)) && cacheFile.exists()) {
            return false;
        }

        if (!cacheFile.getAbsolutePath().contains(ImageUrlHasher.hash(oldUrl))) {
        }
        // A path that does not contain the stored URL's hash, or a matching file that is missing
        // on disk, both lead to a download.
        return true;
    }

    /**
     * Parses the "resource" JSON and downloads new script and style files. JSON errors and a
     * non-numeric app version code propagate to the caller, which catches them.
     */
    private static void applyResourceConfig(String resourceConfig) throws JSONException {
        JSONObject resource = new JSONObject(resourceConfig);
        String     remoteJsUrl  = resource.optString("js_url");
        String     remoteCssUrl = resource.optString("css_url");
        // optInt yields 0 when "version" is absent, so such a config never passes the version
        // check.
        int        version      = resource.optInt("version");

        // Only a version strictly above the installed version code proceeds. For example, version
        // 120 against code 120 returns here, while 121 goes on to the downloads.
        if (version <= Integer.parseInt(DeviceInfo.getAppVersionCode(BelvaLinApp.getInstance()))) {
            return;
        }

        // The second constructor argument differs for the two resources (1 here, 2 for the style
        // file).
        ResourceDownloadTask jsTask = new ResourceDownloadTask(remoteJsUrl, 1);
        File                 cacheJs       = jsTask.getFile();
        File                 cacheJsParent = jsTask.getDirectory();
        if (isDownloadNeeded(remoteJsUrl, DynamicConfig.getInstance().getJsUrl(), cacheJs, cacheJsParent)) {
            // The download runs on the shared AsyncTask pool. The new URL is recorded right after
            // the download starts, not after it finishes, so the next check compares against this
            // URL.
            jsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            DynamicConfig.getInstance().setJsUrl(remoteJsUrl);
        }
        ResourceDownloadTask cssTask = new ResourceDownloadTask(remoteCssUrl, 2);
        File                 cacheCss       = cssTask.getFile();
        File                 cacheCssParent = cssTask.getDirectory();
        if (isDownloadNeeded(remoteCssUrl, DynamicConfig.getInstance().getCssUrl(), cacheCss, cacheCssParent)) {
            cssTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            DynamicConfig.getInstance().setCssUrl(remoteCssUrl);
        }
    }

    /**
     * Package-private entry point run after every fetch completes.
     */
    static void onFetchComplete() {
        applyAllConfig();
    }

    /**
     * Lazily creates the singleton and applies the settings and XML defaults once. Every later
     * read of a key goes through here.
     */
    private static FirebaseRemoteConfig getRemoteConfig() {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setConfigSettings(remoteConfigSettings);
            remoteConfig.setDefaults(R.xml.remote_config_defaults);
            // no fetch cache while the settings flag is on
            if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
                cacheExpirationSeconds = 0;
            }
        }
        return remoteConfig;
    }


    /**
     * Returns without applying anything in test mode. Otherwise all keys are read on a named
     * background thread, so the callers never block on parsing or file work.
     */
    private static void applyAllConfig() {
        if (BelvaLinApp.isTestMode()) return;
        new Thread("remote_config_thread") {
            public void run() {
                String quickReadDelayTime = getRemoteConfig().getString("quickread_delay_time");
                if (TextUtils.isEmpty(quickReadDelayTime)) {
                    quickReadDelayTime = "10";
                }
                AnalyticsEvents.setUserProperty("quickread_delay_time", quickReadDelayTime);
                // A non-numeric value falls back to the default, so the steps after this one
                // still run. The same holds for the other numeric values below.
                DynamicConfig.getInstance().setQuickReadDelay(parseIntOrDefault(quickReadDelayTime, 10));

                // Keys without a special case are passed as raw strings to their config class,
                // which does its own parsing.
                AppInitConfig.getInstance().saveRemoteConfig(getRemoteConfig().getString("app_init"));
                PromotionConfig.setTimerProm(getRemoteConfig().getString("timer_prom"));

                PreloadWebResConfig.getInstance().saveRemoteConfig(getRemoteConfig().getString("web_preload"));

                QuizConfig.getInstance().saveRemoteConfig(getRemoteConfig().getString("quiz"));

                applyStartScreen();
                applyCelebrateWords();

                applyHiddenOffline();

                String showAttitude = getRemoteConfig().getString("show_attitude");
                if (TextUtils.isEmpty(showAttitude)) {
                    showAttitude = "false";
                }
                // Boolean.parseBoolean treats anything other than "true" (ignoring case) as false.
                DynamicConfig.getInstance().setShowAttitude(Boolean.parseBoolean(showAttitude));
                DynamicConfig.getInstance().setCommentTips(getRemoteConfig().getString("comment_tips"));
                String preload = getRemoteConfig().getString("preload");
                if (TextUtils.isEmpty(preload)) {
                    preload = "true";
                }
                DynamicConfig.getInstance().setPreload(Boolean.parseBoolean(preload));
                String preloadExpiredTime = getRemoteConfig().getString("preload_expired_time");
                if (TextUtils.isEmpty(preloadExpiredTime)) {
                    preloadExpiredTime = "43200";
                }
                // An empty or non-numeric value becomes 43200, which would be 12 hours if the unit
                // is seconds.
                DynamicConfig.getInstance().setPreloadExpiredTime(parseIntOrDefault(preloadExpiredTime, 43200));
                DynamicConfig.getInstance().setAdImageUrl(getRemoteConfig().getString("ad_img"));
                String resourceConfig = getRemoteConfig().getString("resource");
                if (!TextUtils.isEmpty(resourceConfig)) {
                    try {
                        applyResourceConfig(resourceConfig);
                        // The HTML image cache is rebuilt whenever applyResourceConfig returns
                        // normally, including when the version check made it return early. It is
                        // skipped when that method throws.
                        clearHtmlImageCache();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                DynamicConfig.getInstance().setAdmobAppId(getRemoteConfig().getString("admob_app_id"));
                VideoTipsManager.getInstance().setGroup(getRemoteConfig().getString("group"));
                VideoTipsManager.getInstance().saveTips(getRemoteConfig().getString("video_tips"));
                DynamicConfig.getInstance().setPushFromQr(getRemoteConfig().getBoolean("push_from_quick_read"));
                // Must run before applyQrConfig, which reads the lock-screen news flag stored
                // here.
                applyLockScreenNews();
                applyNewsIn24h();
                RefreshParamsConfig.getInstance().saveRemoteConfig(getRemoteConfig().getString("refresh_params"));
                final boolean promSwitch = getRemoteConfig().getBoolean("prom_switch");
                // The switch is stored before the event is posted, so subscribers that read
                // PromotionConfig see the new value.
                PromotionConfig.setPromSwitch(promSwitch);
                PromotionConfig.setPromCheckinUrl(getRemoteConfig().getString("prom_checkinurl"));
                EventBus.getDefault().post(BundleCommand.withFlag(promSwitch));
                SplashAdConfig.getInstance().saveRemoteConfig(getRemoteConfig().getString("splash_ad"));
                applyPullNewsInterval();
                applyShareTips();

                applyWhatsappShareConfig();
                BannerAdConfig.getInstance().saveRemoteConfig(getRemoteConfig().getString("banner_ad_v2"));
                DynamicConfig.getInstance().setMinCmChars(getRemoteConfig().getLong("min_cm_chars"));

                VideoBadgeConfig.getInstance().saveRemoteConfig(getRemoteConfig().getString("video_badge"));
                HomeBadgeConfig.getInstance().saveRemoteConfig(getRemoteConfig().getString("refresh_badge"));
                PushConfig.getInstance().setPushErrLog(getRemoteConfig().getBoolean("push_err_log"));
                PushConfig.getInstance().setTokenExpiredTime(getRemoteConfig().getLong("token_expired_time"));

                AdConfigManager.getInstance().saveConfig(getRemoteConfig().getString("google_ad_id_style"));
                DetailAdsConfig.getInstance().saveRemoteConfig(getRemoteConfig().getString("detail_ads"));
                // The URL test is started with whatever "url_test" holds on every config apply.
                CdnTester.getInstance().testOnce(getRemoteConfig().getString("url_test"));
                UpConfig.getInstance().saveRemoteConfig(getRemoteConfig().getString("up"));
                applyQrConfig();
                ImageCountConfig.getInstance().saveBoolean(getRemoteConfig().getBoolean("mobile_image"));
                QuickReadTipsConfig.getInstance().saveRemoteConfig(getRemoteConfig().getString("qr_ls_tip"));
                AppStyleConfig.getInstance().saveRemoteConfig(getRemoteConfig().getString("list_cate_style"));
            }
        }.start();
    }

    /**
     * Returns the default for any string Integer.parseInt rejects, including values out of int
     * range such as "99999999999".
     */
    private static int parseIntOrDefault(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static void clearHtmlImageCache() {
        // Path under the app cache directory that holds the images used by the HTML templates.
        final File cacheHtmlImage = new File(BelvaLinApp.getInstance().getCacheDir() + "/html/images/");
        // The directory is deleted and recreated only if it already exists. The copy from the
        // "html/images" assets runs either way.
        if (cacheHtmlImage.exists()) {
            FileUtils.deleteDir(cacheHtmlImage);
            cacheHtmlImage.mkdirs();
        }
        FileUtils.copyAssetsDir("html/images");
    }

    /**
     * An empty URL clears both the stored image URL and its size. An unchanged URL returns early,
     * keeping the existing size.
     */
    private static void applyStartScreen() {
        String startScreenUrl = getRemoteConfig().getString("start_screen_url");
        if (TextUtils.isEmpty(startScreenUrl)) {
            DynamicConfig.getInstance().setImageSize("");
            DynamicConfig.getInstance().setImageUrl("");
        } else {
            if (startScreenUrl.equals(DynamicConfig.getInstance().getImageUrl())) {
                return;
            }
            String width  = getRemoteConfig().getString("start_screen_width");
            String height = getRemoteConfig().getString("start_screen_height");
            // The size is stored as "width-height", for example "720-1280"; empty width or height
            // keys give strings like "-".
            DynamicConfig.getInstance().setImageSize(width + "-" + height);
            DynamicConfig.getInstance().setImageUrl(startScreenUrl);
        }
    }

    /**
     * Always replaces the stored list. For example, "a,b" becomes [a, b], and an empty value
     * stores an empty list.
     */
    private static void applyCelebrateWords() {
        String celebrate = getRemoteConfig().getString("celebrate");
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(celebrate)) {
            // String.split drops trailing empty entries, so "a,b," also gives [a, b].
            list.addAll(Arrays.asList(celebrate.split(",")));
        }
        DynamicConfig.getInstance().setCelebrate(list);
    }

    private static void applyHiddenOffline() {
        String hiddenOffline = getRemoteConfig().getString("hidden_offline");
        // When the key is empty, a built-in per-language map is used instead.
        if (TextUtils.isEmpty(hiddenOffline)) {
            hiddenOffline = "{\"en\":false,\"hi\":false,\"ta\":true,\"te\":true,\"ml\":true,\"kn\":true}";
        }
        try {
            JSONObject data = new JSONObject(hiddenOffline);
            Iterator keys = data.keys();
            // Only languages present in the JSON are updated; other stored entries are left as
            // they are.
            while (keys.hasNext()) {
                String key = (String) keys.next();
                DynamicConfig.getInstance().setHiddenOffline(key, data.optBoolean(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void applyNewsIn24h() {
        String newsIn24h = getRemoteConfig().getString("news_in_24h");
        // An empty value leaves every stored entry unchanged.
        if (TextUtils.isEmpty(newsIn24h)) return;
        try {
            JSONObject data = new JSONObject(newsIn24h);
            Iterator      keys = data.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                DynamicConfig.getInstance().setNewsIn24h(key, data.optBoolean(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the device brand in the JSON, for example "samsung", and falls back to the "other"
     * entry when that brand is not listed. optBoolean gives false when the entry is missing.
     */
    private static void applyLockScreenNews() {
        String lockScreenNews = getRemoteConfig().getString("lock_screen_news_device");
        if (TextUtils.isEmpty(lockScreenNews)) {
            lockScreenNews = "{\"other\":false}";
        }
        try {
            JSONObject data  = new JSONObject(lockScreenNews);
            String     brand = Build.BRAND.toLowerCase();
            if (data.has(brand)) {
                DynamicConfig.getInstance().setLockScreenNews(data.optBoolean(brand));
            } else {
                DynamicConfig.getInstance().setLockScreenNews(data.optBoolean("other"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void applyPullNewsInterval() {
        String interval = getRemoteConfig().getString("pull_news_interval");
        // An empty or non-numeric value falls back to 30.
        if (TextUtils.isEmpty(interval)) interval = "30";
        PushConfig.getInstance().setPullInterval(parseIntOrDefault(interval, 30));
    }

    /**
     * Reads per-language share tips: "article_v3" holds an object per language with "whatsapp" and
     * "others" texts, and "app" maps each language to one string.
     */
    private static void applyShareTips() {
        String tips = getRemoteConfig().getString("share_tips");
        if (TextUtils.isEmpty(tips)) return;
        try {
            JSONObject data = new JSONObject(tips);

            JSONObject article_v3 = data.optJSONObject("article_v3");
            if (article_v3 != null) {
                Iterator  keys = article_v3.keys();
                while (keys.hasNext()) {
                    JSONObject articleTips;
                    String     language = (String) keys.next();
                    // A language whose value is not an object yields null here, and the call below
                    // then throws. The catch at the end absorbs this, but the remaining languages
                    // and the "app" section are skipped.
                    articleTips = article_v3.optJSONObject(language);
                    // The boolean flag selects the WhatsApp tip (true) or the tip for other
                    // channels (false).
                    TipsShareConfig.getInstance().setShareArticleTips(language, articleTips.optString("whatsapp"), true);
                    TipsShareConfig.getInstance().setShareArticleTips(language, articleTips.optString("others"), false);
                }
            }

            JSONObject app = data.optJSONObject("app");
            if (app != null) {
                Iterator  keys = app.keys();
                while (keys.hasNext()) {
                    String language = (String) keys.next();
                    TipsShareConfig.getInstance().setShareAppTips(language, app.optString(language));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads up to six optional sections, each mapping a key to a value, and stores them per key. A
     * missing section is skipped, but an exception inside one section abandons all later sections.
     */
    private static void applyWhatsappShareConfig() {
        String whatsappShareConfig = getRemoteConfig().getString("whatsapp_share_config");
        if (TextUtils.isEmpty(whatsappShareConfig)) return;
        try {
            JSONObject whatsappShareConfigJson = new JSONObject(whatsappShareConfig);
            JSONObject icon                    = whatsappShareConfigJson.optJSONObject("icon");
            if (icon != null) {
                Iterator  keys = icon.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    DynamicConfig.getInstance().setWhatsappIcon(key, icon.optString(key));
                }
            }

            JSONObject show_share_tips = whatsappShareConfigJson.optJSONObject("show_share_tips");
            if (show_share_tips != null) {
                Iterator  keys = show_share_tips.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    DynamicConfig.getInstance().setWhatsappShareShowTips(key, show_share_tips.optBoolean(key));
                }
            }

            JSONObject click_share = whatsappShareConfigJson.optJSONObject("click_shareV2");
            if (click_share != null) {
                Iterator  keys = click_share.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    TipsShareConfig.getInstance().setClickWhatsappTips(key, click_share.optString(key));
                }
            }

            JSONObject after_click_share = whatsappShareConfigJson.optJSONObject("after_click_shareV2");
            if (after_click_share != null) {
                Iterator  keys = after_click_share.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    TipsShareConfig.getInstance().setAfterClickWhatsappTips(key, after_click_share.optString(key));
                }
            }

            JSONObject after_click_share_img = whatsappShareConfigJson.optJSONObject("after_click_share_img");
            if (after_click_share_img != null) {
                Iterator  keys = after_click_share_img.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    TipsShareConfig.getInstance().setAfterClickWhatsappImg(key, after_click_share_img.optString(key));
                }
            }

            JSONObject share_guide = whatsappShareConfigJson.optJSONObject("share_guide");
            if (share_guide != null) {
                Iterator  keys = share_guide.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    TipsShareConfig.getInstance().setWhatsappShareGuide(key, share_guide.optString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the quick-read and lock-screen flags from "qr_ls". There is no empty check, so an
     * empty value fails to parse and neither update runs.
     */
    private static void applyQrConfig() {
        String qrLs = getRemoteConfig().getString("qr_ls");
        try {
            JSONObject qrLsJson = new JSONObject(qrLs);
            boolean    qr       = qrLsJson.optBoolean("qr");
            QuickReadConfig.getInstance().updateQuickRead(qr);
            // Depends on applyLockScreenNews having already run in applyAllConfig.
            boolean isShowLockScreenSetting = DynamicConfig.getInstance().isLockScreenNews();
            boolean isLockScreenOpen        = false;
            // The "ls" flag counts only where lock-screen news is enabled for this device;
            // otherwise the lock screen is stored as off.
            if (isShowLockScreenSetting) {
                isLockScreenOpen = qrLsJson.optBoolean("ls");
            }
            QuickReadConfig.getInstance().updateLockScreen(isLockScreenOpen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
