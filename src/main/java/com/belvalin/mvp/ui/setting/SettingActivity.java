/*
 * Builds the settings screen. It has toggles for the quick-read notifier, HD image loading, GIF
 * auto-play and, when DynamicConfig allows it, lock-screen news, plus rows for clearing cache,
 * rating, sharing and opening the terms and privacy pages. Each toggle writes its config singleton
 * at once and reports the new state to analytics. onViewsCreated creates and attaches a
 * SettingPresenter before any row can use it; the presenter sizes and clears the cache, shares the
 * app and counts taps on the version label, reporting back through showCacheSize. onResume
 * recomputes the size and re-syncs the quick-read switch, and onDestroy clears pending handler
 * work before detaching the presenter.
 */
package com.belvalin.mvp.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.TagBox;
import com.belvalin.config.DynamicConfig;
import com.belvalin.config.QuickReadConfig;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.newsdetail.presenter.HDImagePresenter;
import com.belvalin.mvp.ui.setting.presenter.SettingPresenter;
import com.belvalin.mvp.ui.setting.view.SettingView;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.quickread.NotifyPrefs;
import com.belvalin.quickread.QuickReadNotifier;
import com.belvalin.res.R;
import com.belvalin.utils.ActivityStack;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.store.StoreRater;
import com.belvalin.utils.toast.FastClickUtils;
import com.belvalin.widgets.SwitchCompatView;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActionBarActivity implements SettingView{
    SettingPresenter presenter;
    SwitchCompatView floatWindowSwitch;
    TextView cacheSizeText;
    SwitchCompatView screenNewsSwitch;

    /**
     * Sends the switch state under the key "auto" in a Bundle, e.g. turning GIF loading off logs
     * auto_load_gif_setting with auto=false.
     */
    private static void logSwitchSetting(String eventName, boolean state) {
        Bundle params = new Bundle();
        params.putBoolean("auto", state);
        AnalyticsEvents.logEvent(eventName, params);
    }

    /**
     * Binds the three switches that are always present, setting each from its stored value before
     * adding its listener, so that first setChecked does not run the listener.
     */
    private void showLoading() {
        floatWindowSwitch = findViewByIdAndCast(R.id.float_window_switch);
        floatWindowSwitch.setChecked(QuickReadConfig.getInstance().isShowQuickRead());
        floatWindowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The modify mark is set before the value, on every toggle in either direction.
                QuickReadConfig.getInstance().markModifyQuickRead();
                QuickReadConfig.getInstance().setShowQuickRead(isChecked);
                // Turning on resets the notifier's refresh time before starting its service;
                // turning off only stops the service.
                if(isChecked){
                    NotifyPrefs.getInstance().resetRefreshTime();
                    QuickReadNotifier.getInstance().startService();
                }else{
                    QuickReadNotifier.getInstance().stopService();
                }
                // The same change goes to two analytics sinks: Flurry, with enable as a string,
                // and AnalyticsEvents.
                Map<String,String> map = new HashMap<>();
                map.put("enable",String.valueOf(isChecked));
                FlurryAgent.logEvent("enable_notify_news",map);
                AnalyticsEvents.quickReadSetting(isChecked);
            }
        });

        // Built once with the application context and captured by the listener, so every toggle
        // writes through this same instance.
        final HDImagePresenter.HDImageConfig hdConfig = new HDImagePresenter.HDImageConfig(getApplicationContext());
        SwitchCompatView hdSwitch = findViewByIdAndCast(R.id.auto_load_hd_img_switch);
        hdSwitch.setChecked(hdConfig.isImageAction());
        hdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hdConfig.setImageAction(isChecked);
                logSwitchSetting("auto_load_hd_img_setting", isChecked);
            }
        });

        SwitchCompatView gifSwitch = findViewByIdAndCast(R.id.auto_load_gif_switch);
        gifSwitch.setChecked(DynamicConfig.getInstance().isAutoPlayGif());
        gifSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DynamicConfig.getInstance().setAutoPlayGif(isChecked);
                // Posted after the setting is saved, so subscribers that read DynamicConfig see
                // the new value.
                EventBus.getDefault().post(new TagBox(0));
                logSwitchSetting("auto_load_gif_setting", isChecked);
            }
        });
    }

    /**
     * Inflates and binds the lock-screen news switch only when DynamicConfig enables it; otherwise
     * screenNewsSwitch stays null. A ViewStub can inflate only once, so this must run once per
     * activity, as onViewsCreated does.
     */
    private void onSendSuccess() {
        if ( !DynamicConfig.getInstance().isLockScreenNews() ) {
            return;
        }

        ViewStub vs = findViewByIdAndCast(R.id.setting_screen_news_vs);
        SwitchCompatView container = (SwitchCompatView) vs.inflate().findViewById(R.id.screen_news_switch);
        screenNewsSwitch = container;
        screenNewsSwitch.setChecked(QuickReadConfig.getInstance().isShowLockScreen());
        screenNewsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same order as the quick-read switch: mark as modified, store the value, then log
                // to Flurry and AnalyticsEvents; no service is started or stopped here.
                QuickReadConfig.getInstance().markModifyLockScreen();
                QuickReadConfig.getInstance().setShowLockScreen(isChecked);
                Map<String,String> logMap = new HashMap<>();

                logMap.put("enable", String.valueOf(isChecked));
                FlurryAgent.logEvent("enable_screen_news", logMap);

                AnalyticsEvents.screenNewsSetting(isChecked);
            }
        });
    }

    @Override
    public void showCacheSize(float MB) {
        // String.valueOf on the float gives e.g. "0.0 MB" after clearing or "12.34 MB" for a
        // rounded size.
        cacheSizeText.setText(String.valueOf(MB) + " MB");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onViewsCreated() {
        TextView title = findViewByIdAndCast(R.id.toolbar_title);
        title.setText(R.string.setting);
        // The presenter must exist before the click rows below can fire and before onResume, which
        // calls it without a null check.
        presenter = new SettingPresenter();
        presenter.attach(this, this);
        cacheSizeText = findViewByIdAndCast(R.id.setting_cache_size_tv);
        findViewById(R.id.setting_clear_cache_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showClearCacheConfirmDialog();
            }
        });

        findViewById(R.id.setting_score_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreRater.rateApp(SettingActivity.this, "");
            }
        });

        findViewById(R.id.setting_share_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that follow in quick succession are dropped, so only one share dialog
                // opens.
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                presenter.shareThisApp();
            }
        });

        findViewById(R.id.item_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.start(SettingActivity.this, "http://reader.example/terms");
            }
        });

        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.start(SettingActivity.this, "http://reader.example/privacy");
            }
        });

        // The switches are bound after the presenter and click rows exist; the lock-screen stub is
        // resolved here, once.
        showLoading();
        onSendSuccess();
        TextView versionName = findViewByIdAndCast(R.id.app_version_tv);
        // Shows the app name followed by " V" and the version name.
        versionName.setText(this.getString(R.string.app_name) + " V" + DeviceInfo.getAppVersionName(this));
    }

    @Override
    protected void onBeforeCreate() {
        // Asks the system to dismiss a non-secure keyguard while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    public void onBackPressed() {
        // When ActivityStack.needsMainActivity is true, MainActivity is started before the default
        // back handling runs.
        if (ActivityStack.needsMainActivity()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed switch re-sync posted in onResume so it cannot touch views after
        // destroy; the presenter is then detached so late task results find no view.
        this.mainHandler.removeCallbacksAndMessages(null);
        this.presenter.detach();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on each resume, so the shown size reflects cache changes made while the
        // screen was away.
        this.presenter.calculateCacheMB();
        // Reinstalled on each resume and replaces the view's click listener; the tap count lives
        // in the presenter and carries over.
        this.presenter.installTapWatcher(this.findViewById(R.id.app_version_tv));
        // After 10 ms the quick-read switch is re-read from QuickReadConfig, picking up a value
        // changed while the screen was away.
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                floatWindowSwitch.setChecked(QuickReadConfig.getInstance().isShowQuickRead());
            }
        }, 10);
    }
}
