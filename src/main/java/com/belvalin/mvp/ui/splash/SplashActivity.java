/*
 * Runs the launch screen: it picks where to go next, shows the language picker on first launch or
 * when the language is being changed, starts the ad layer, and moves on to the main or category
 * screen. onCreate first filters out non-root launches, then waits for deep-link info before
 * building the UI in initContent. Presenter callbacks into showAd, setChannels and hideAd drive
 * the flow from there. navigateNext can be reached in three ways: a delayed post from setChannels,
 * a 5000 ms timeout that feeds setChannels with null, and an EventBus CounterBox event. The
 * navigationScheduled flag and the per-instance handler tokens keep the timer-based paths from
 * firing twice or after destroy.
 */
package com.belvalin.mvp.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.adapters.vh.recycler.news.video.preload.VideoPreloader;
import com.belvalin.ads.AdSdk;
import com.belvalin.ads.action.AdActionFactory;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.CounterBox;
import com.belvalin.remoteconfig.RemoteConfigManager;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.app.state.StatusHolder;
import com.belvalin.beans.ChannelItem;
import com.belvalin.channel.ChannelInfo;
import com.belvalin.config.AppSettings;
import com.belvalin.config.DynamicConfig;
import com.belvalin.config.QuickReadTipsConfig;
import com.belvalin.language.LanguageManager;
import com.belvalin.analytics.ads.AdLogCallback;
import com.belvalin.log.event.Event;
import com.belvalin.mvp.ui.BaseAppCompatActivity;
import com.belvalin.mvp.ui.category.ChooseCateActivity;
import com.belvalin.mvp.ui.image.ImageRequestCleaner;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.utils.RecNewsPreloader;
import com.belvalin.mvp.ui.main.presenter.DeepLinkPresenter;
import com.belvalin.mvp.ui.splash.ads.AdClickHandler;
import com.belvalin.mvp.ui.splash.ads.SplashAdConfig;
import com.belvalin.mvp.ui.splash.ads.widgets.SplashAdParentLayout;
import com.belvalin.mvp.ui.splash.contract.SplashView;
import com.belvalin.mvp.ui.splash.presenter.SplashPresenter;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.push.common.PushRegistrar;
import com.belvalin.push.common.token.PushTokenManager;
import com.belvalin.utils.ActivityStack;
import com.belvalin.utils.rom.DeviceUtils;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.FlurryInitializer;
import com.belvalin.utils.apk.InstalledApkScanner;
import com.belvalin.utils.toast.FastClickUtils;
import com.belvalin.utils.toast.ToastUtils;
import com.belvalin.res.R;
import com.simple.database.DatabaseHelper;

import java.util.List;

import de.greenrobot.event.EventBus;

public class SplashActivity extends BaseAppCompatActivity implements SplashView {
    /**
     * Static handlers are shared by every instance. Callbacks are posted with the instance as
     * token, and onDestroy clears only the ones posted by that instance.
     */
    public final static Handler mainHandler = new Handler(Looper.getMainLooper());
    public final static Handler timeoutHandler = new Handler(Looper.getMainLooper());

    private SplashPresenter presenter = new SplashPresenter();

    private SplashAdParentLayout adLayout;
    /**
     * Set only in startLoadingData; it decides whether setChannels waits splashDelay before
     * navigating or navigates at once.
     */
    private boolean categoriesRequested;
    /**
     * One-shot guard so that the category result and the 5000 ms timeout together schedule only
     * one navigation.
     */
    private boolean navigationScheduled;
    private boolean adsShown = false;
    /**
     * Default of 100 ms that initContent replaces with the value from the ad config.
     */
    private int splashDelay = 100;
    /**
     * Empty until the user taps a language; applyLanguage ignores the empty value, so showAd then
     * selects nothing.
     */
    private String selectedLanguage = "";
    private boolean changeLanguage = false;

    /**
     * The change_language extra marks a relaunch from settings; later checks on changeLanguage
     * skip data loading, ads and the terms text for it.
     */
    public static void start(Context from, boolean changeLanguage) {
        Intent intent = new Intent(from, SplashActivity.class);
        intent.putExtra("change_language", changeLanguage);
        from.startActivity(intent);
    }

    private View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Debounces double taps so one tap does not request the phone permission twice.
            if (FastClickUtils.isFastClick()) {
                return;
            }
            // Switches the tapped row to its selected look before the language code is recorded.
            showSecondChild(v);
            if (v.getId() == R.id.hi_tv) {
                chooseLanguage("hi");
            } else if (v.getId() == R.id.ta_tv) {
                chooseLanguage("ta");
            } else if (v.getId() == R.id.te_tv) {
                chooseLanguage("te");
            } else if (v.getId() == R.id.ml_tv) {
                chooseLanguage("ml");
            } else if (v.getId() == R.id.kn_tv) {
                chooseLanguage("kn");
            } else if (v.getId() == R.id.pa_tv) {
                chooseLanguage("pa");
            } else if (v.getId() == R.id.mr_tv) {
                chooseLanguage("mr");
            } else if (v.getId() == R.id.bn_tv) {
                chooseLanguage("bn");
            } else if (v.getId() == R.id.gu_tv) {
                chooseLanguage("gu");
            }
        }
    };

    /**
     * Acts only on a group with exactly three children: it hides child 0 and shows child 2, and
     * leaves the middle child untouched. Any other view is ignored.
     */
    private void showSecondChild(View v) {
        if (null != v && (v instanceof ViewGroup)) {
            ViewGroup group = (ViewGroup) v;
            if (group.getChildCount() == 3) {
                View firstTv = group.getChildAt(0);
                View secondTv = group.getChildAt(2);
                if (null != firstTv && null != secondTv) {
                    firstTv.setVisibility(View.GONE);
                    secondTv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 选择了语言，会去检查phone权限
     *
     * @param lang hi etc
     */
    private void chooseLanguage(String lang) {
        selectedLanguage = lang;
        presenter.requestPermissionPhone();
    }

    /**
     * 判断是否是应用自定义 scheme 的链接
     */
    private boolean isAppScheme(Intent intent) {
        // A null intent or a missing scheme yields false.
        String scheme = null != intent ? intent.getScheme() : null;
        return !TextUtils.isEmpty(scheme) && "belvalin".equals(scheme);
    }

    /**
     * 使用语言
     *
     * @param language hi etc
     */
    private void applyLanguage(String language) {
        if (TextUtils.isEmpty(language))
            return;
        // When the language is being changed and the pick equals the current language, nothing
        // changes and the screen just closes. Otherwise the presenter applies it, and on a first
        // launch the push service is also started.
        if (!changeLanguage || !language.equalsIgnoreCase(LanguageManager.getInstance().getLanguage(this))) {
            presenter.selectLanguage(language, changeLanguage);
            if (!changeLanguage) {
                trackSplash();
            }
        } else {
            finish();
        }
    }

    /**
     * 初始化广告
     */
    private void initContent() {
        setContentView(R.layout.activity_splash);
        // Must be read before setChannels runs, because it sets the delay before navigation.
        splashDelay = SplashAdConfig.getInstance().getWaitMs();

        adLayout = (SplashAdParentLayout) findViewById(R.id.splash_top_container);
        initAds();
        // Attached only after the layout and ads exist, since presenter callbacks use them.
        presenter.attach(this, this);

        //语言ui
        if (!LanguageManager.getInstance().hasLanguage(this) || changeLanguage) {
            setupLanguageViews();
            setupTermsText();
        } else {
            // With a saved language there is no picker, so the permission step that normally
            // follows a tap starts at once.
            presenter.requestPermissionPhone();
        }
        presenter.downloadSplashAdBg(SplashAdConfig.getInstance().getBgUrl());
    }

    /**
     * 检查数据库是否已初始化，然后初始化广告 SDK
     **/
    private void initAds() {
        // A missing database only records an analytics event; ad setup still goes ahead.
        if (!DatabaseHelper.isInitialized()) {
            try {
                AnalyticsEvents.logNamedEvent("db_not_inited");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        AdSdk.getInstance().init(this).addEventListener(new AdLogCallback());
        AdClickHandler adHandler = new AdClickHandler();
        // The same handler serves both web schemes, so ad clicks on http and https links go
        // through AdClickHandler.
        AdActionFactory.register("http", adHandler);
        AdActionFactory.register("https", adHandler);
    }

    private void markAdsShown() {
        // Starts a new event session key each time it runs, so every call begins a fresh session.
        Event.initSessionKey();
        adsShown = true;
    }

    private void trackSplash() {
        if (LanguageManager.getInstance().hasLanguage(this)) {
            PushRegistrar.startPushService(BelvaLinApp.getInstance(), "Splash");
        }
    }

    /**
     * 请求category 初始化语言数据
     */
    private void startLoadingData() {
        // Runs only for a returning user who is not changing language; a first-time user's data is
        // loaded after selectLanguage instead.
        if (LanguageManager.getInstance().hasLanguage(this) && !changeLanguage) {
            // Preload news
            RecNewsPreloader.preload();

            initLanguage();
            // Set before fetchCategories so that a fast reply already gets the splashDelay wait in
            // setChannels.
            categoriesRequested = true;
            presenter.fetchCategories();

            // Fallback in case categories never arrive: after 5000 ms it calls setChannels(null)
            // and still navigates.
            scheduleAutoJump();
            //检查是否有未成功unbind的push消息
            PushTokenManager.getInstance().retryPendingUnbind(this);
        }
    }

    private void scheduleAutoJump() {
        // Passing this as the token lets onDestroy and setChannels cancel the timeout for this
        // instance only.
        timeoutHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                setChannels((List<ChannelItem>) null);
            }
        }, this, SystemClock.uptimeMillis() + 5000);
    }

    /**
     * 语言布局
     */
    private void setupLanguageViews() {
        // On a first launch the content frame is made the screen height minus 100 dp. For example,
        // a 1920 px screen where dpToPx gives 300 px ends up with a 1620 px frame.
        if (!changeLanguage) {
            FrameLayout fl = (FrameLayout) findViewById(R.id.fl_content);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fl.getLayoutParams();
            Point point = DeviceInfo.getScreenSize(this);
            params.height = point.y - DeviceInfo.dpToPx(this, 100.0F);
            fl.setLayoutParams(params);
        }

        ((ViewStub) findViewById(R.id.splash_language_layout)).inflate();
        findViewById(R.id.choice_language_tip_tv).setVisibility(View.VISIBLE);

        findViewById(R.id.hi_tv).setOnClickListener(languageClickListener);
        findViewById(R.id.ta_tv).setOnClickListener(languageClickListener);
        findViewById(R.id.te_tv).setOnClickListener(languageClickListener);
        findViewById(R.id.ml_tv).setOnClickListener(languageClickListener);
        findViewById(R.id.kn_tv).setOnClickListener(languageClickListener);
        findViewById(R.id.pa_tv).setOnClickListener(languageClickListener);
        findViewById(R.id.mr_tv).setOnClickListener(languageClickListener);
        findViewById(R.id.bn_tv).setOnClickListener(languageClickListener);
        findViewById(R.id.gu_tv).setOnClickListener(languageClickListener);
    }

    private void initLanguage() {
        String language = LanguageManager.getInstance().getLanguage(this);
        // Writes back the current language so that it is stored before presenter.setupUrl builds
        // URLs from it.
        LanguageManager.getInstance().saveLanguage(this, language);
        presenter.setupUrl(language);
    }

    private void showSplashAd() {
        if (LanguageManager.getInstance().hasLanguage(this) && !changeLanguage) {
            adLayout.loadAd(SplashAdConfig.getInstance().getType());
            //预加载 toast view
            ToastUtils.preloadToastViews(getApplicationContext());
        }
    }

    private boolean shouldOpenMain() {
        // Goes to the main screen if the category screen was already shown, the app has launched
        // before, or interest selection is turned off. Only a fresh install with interest
        // selection on goes to category choice.
        return AppSettings.getInstance().isCateActShow()
                || AppSettings.getInstance().isLaunched()
                || !DynamicConfig.getInstance().isShowInterest();
    }

    private void navigateNext() {
        // Marks the app as active again right before handing off, whichever target is chosen.
        StatusHolder.getInstance().markActive();
        Intent nextIntent;
        if (shouldOpenMain()) {
            nextIntent = new Intent(SplashActivity.this, MainActivity.class);
        } else {
            nextIntent = new Intent(SplashActivity.this, ChooseCateActivity.class);
        }
        startActivity(nextIntent);
        finish();
    }

    /**
     * 在子线程中创建窗口背景，再回到主线程设置
     */
    private void loadBackgroundAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Builds the drawable off the main thread; only setBackgroundDrawable has to run
                // on the UI thread.
                final Drawable background = SplashBackgroundFactory.createBackground(SplashActivity.this, changeLanguage);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().setBackgroundDrawable(background);
                    }
                });

            }
        }).start();
    }

    private void reportNetworkStartup() {
        // Reported once per install: the flag is set before logging, so later launches skip this
        // block.
        if (!AppSettings.getInstance().isNetWorkEvent()) {
            AppSettings.getInstance().setNetWorkEvent();
            Bundle properties = new Bundle();
            boolean isConnected = DeviceInfo.isNetworkAvailable(this);
            properties.putBoolean("enable", isConnected);
            AnalyticsEvents.logEvent("app_startup_network", properties);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to come before super.onCreate and any content view, or the
        // window feature cannot be applied.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        changeLanguage = intent.getBooleanExtra("change_language", false);

        // view
        loadBackgroundAsync();

        // control
        EventBus.getDefault().register(this);

        AnalyticsEvents.setChannel(ChannelInfo.getInstance().channel);

        ActivityStack.register(this);
        // A second launch into a task that is already running closes right away, unless it is an
        // app-scheme link or a language change. An http VIEW deep link is first opened in the
        // in-app browser.
        if (!isTaskRoot() && !isAppScheme(intent) && !changeLanguage) {
            Log.e("", "### ====> not task root , intent : " + intent.getAction() + ", data : " + intent.getData());
            if (DeepLinkPresenter.isActionViewHttpDeepLink(intent)) {
                BrowserActivity.start(this, intent.getData().toString());
            }
            finish();
            return;
        }

        StatusHolder.getInstance().markActive();

        // 先初始化图片加载器
        presenter.initLoadingBitmap();

        // The UI is built only in the callback, after the link info has been handled, so
        // initContent does not run until the presenter calls onDone.
        DeepLinkPresenter.needSaveLinkInfo(intent, this, new DeepLinkPresenter.LinkCallback() {
            @Override
            public void onDone() {
                initContent();
            }
        });
        reportNetworkStartup();
        QuickReadTipsConfig.getInstance().updateTime();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Clears only the callbacks posted with this instance as token, leaving those of any other
        // splash instance on the shared handlers.
        mainHandler.removeCallbacksAndMessages(this);
        timeoutHandler.removeCallbacksAndMessages(this);

        if (adLayout != null) {
            adLayout.release();
        }
        ActivityStack.unregister(this);
        presenter.detach();
        ImageRequestCleaner.release(this);
        super.onDestroy();
    }

    public void onEventMainThread(CounterBox eventBox) {
        // Navigation is triggered only when the counter value is 3; other values are ignored.
        if (eventBox.value == 3) {
            navigateNext();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isAppScheme(intent)) {
            // A repeat app-scheme link while this screen is open only records the link, with an
            // empty callback; the UI is not rebuilt.
            DeepLinkPresenter.needSaveLinkInfo(intent, this, DeepLinkPresenter.NULL_IMPL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adLayout != null) {
            adLayout.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Starts a session on stop only if window focus never started one.
        if (!adsShown) {
            markAdsShown();
        }

        VideoPreloader.getInstance();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            markAdsShown();
        }
    }

    @Override
    public void showAd() {
        mainHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                // The remote config fetch is delayed by 500 ms and tied to this instance, so it is
                // dropped if the activity is destroyed first.
                RemoteConfigManager.fetchRemoteConfig(SplashActivity.this);
            }
        }, this, SystemClock.uptimeMillis() + 500);
        new InstalledApkScanner().start();
        DeviceUtils.initRomType();
        // Does nothing on first launch or while changing language; those cases go on through
        // applyLanguage below.
        startLoadingData();
        FlurryInitializer.getInstance().initFlurry(getApplicationContext());

        trackSplash();

        // 应用已选择的语言
        applyLanguage(selectedLanguage);
    }

    @Override
    public void setChannels(List<ChannelItem> channelItems) {

        // The first call wins, whether it comes from the fetched categories or the null from the
        // timeout; later calls return here.
        if (navigationScheduled) {
            return;
        }
        navigationScheduled = true;
        // Cancels the pending 5000 ms fallback so it cannot call this method a second time.
        timeoutHandler.removeCallbacksAndMessages(this);
        mainHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                AnalyticsEvents.logNamedEvent("splash_auto_main");
                navigateNext();
            }
        }, this, SystemClock.uptimeMillis() + (categoriesRequested ? splashDelay : 0));
        // The ad loads during the wait; showSplashAd skips it for first launches and language
        // changes.
        showSplashAd();
    }

    @Override
    public void hideAd() {
        // Goes straight to the main screen and marks the category screen as shown, so
        // shouldOpenMain returns true on later launches.
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        AppSettings.getInstance().setCateActShow(true);
        finish();
    }

    class LinkSpan extends ClickableSpan {
        /**
         * An empty URL turns a click into a no-op.
         */
        private String url = "";

        public LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            if (!TextUtils.isEmpty(url)) {
                BrowserActivity.start(SplashActivity.this, url);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
            ds.setColor(Color.parseColor("#FF0045"));
        }
    }

    private void setupTermsText() {
        TextView policyTv = (TextView) findViewById(R.id.tv_terms_policy);

        if (changeLanguage) {
            policyTv.setVisibility(View.GONE);
            return;
        }

        String text = getString(R.string.terms_policy);
        // Text without both bracket characters is shown as plain text. Otherwise the first and the
        // last bracketed parts become links. For "By <A> and <B>", the first span covers index 4
        // to 5 ("A") and the second covers 12 to 13 ("B"). With only one pair, both links cover
        // the same text.
        if (!TextUtils.isEmpty(text) && text.contains("<") && text.contains(">")) {
            int startBlack = text.indexOf("<") + 1;
            int endBlack = text.indexOf(">");
            int startPri = text.lastIndexOf("<") + 1;
            int endPri = text.lastIndexOf(">");
            // The brackets become spaces, so the length stays the same and the indices above still
            // point at the right characters.
            text = text.replace("<", " ").replace(">", " ");

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            spannableStringBuilder.setSpan(new LinkSpan("http://www.site.example/terms"), startBlack, endBlack, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new LinkSpan("http://www.site.example/privacy"), startPri, endPri, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            policyTv.setMovementMethod(LinkMovementMethod.getInstance());
            policyTv.setText(spannableStringBuilder);
            policyTv.setHighlightColor(Color.TRANSPARENT);
        } else {
            policyTv.setText(text);
        }
    }
}
