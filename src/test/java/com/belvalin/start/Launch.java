package com.belvalin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.belvalin.config.AppSettings;
import com.belvalin.config.DeveloperConfig;
import com.belvalin.config.QuickReadTipsConfig;
import com.belvalin.dialog.QuickReadDialog;
import com.belvalin.dialog.base.AutoDismissDialog;
import com.belvalin.dialog.prompt.PromptDialog;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.category.ChooseCateActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.helper.HomeBadgeConfig;
import com.belvalin.mvp.ui.main.helper.VideoBadgeConfig;
import com.belvalin.mvp.ui.main.newslist.utils.RecNewsPreloader;
import com.belvalin.mvp.ui.quiz.QuizConfig;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;
import com.belvalin.utils.toast.FastClickUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * Test support for the start: the launcher as Android starts it, the first run's steps as
 * AppStart takes them (language row, permission answer, registration, the interest picker), and
 * the next screen an activity starts.
 */
final class Launch {
    private Launch() {
    }

    /**
     * A new process on a fresh install: each test has new app data, but the app's singletons
     * outlive a test in Robolectric's one class loader; the language holder keeps the chosen
     * language (and the prefs it read it from) in memory, so it starts anew here as it would, and
     * so do the time of the last tap, the counts of open dialogs and the preloaded news.
     */
    static void newProcess() {
        LanguageManager.instance = null;
        // The last tap's time: a tap of the previous test must not make this one "too fast".
        ReflectionHelpers.setStaticField(FastClickUtils.class, "lastClickTime", -1L);
        ReflectionHelpers.setStaticField(AutoDismissDialog.class, "visibleCount", 0);
        ReflectionHelpers.setStaticField(PromptDialog.class, "visibleCount", 0);
        RecNewsPreloader.consumeRecNews().clear();
    }

    /** The process ends and a new one starts on the same app data: the Application's version check runs anew. */
    static void restart() {
        AppSettings.getInstance().setNewAppInstalled(false);
        AppSettings.getInstance().checkVersion(RuntimeEnvironment.getApplication());
    }

    /** Hands a value to the remote-config stand-in; the app's next fetch (on the splash) applies it. */
    static void remote(String key, String json) {
        FirebaseRemoteConfig.setRemoteValue(key, json);
    }

    /** Takes the handed values back, and out of the configs they were applied to (in memory for the next test). */
    static void clearRemoteConfig() {
        for (String key : new String[] {"quiz", "refresh_badge", "video_badge", "qr_ls_tip"}) {
            FirebaseRemoteConfig.setRemoteValue(key, "");
        }
        QuizConfig.getInstance().saveRemoteConfig("");
        HomeBadgeConfig.getInstance().saveRemoteConfig("");
        VideoBadgeConfig.getInstance().saveRemoteConfig("");
        QuickReadTipsConfig.getInstance().saveRemoteConfig("");
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    static SplashActivity splash(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        AppHarness.runFor(300);
        return splash;
    }

    /** Waits for the next screen the activity starts (implicit intents it also sends are skipped). */
    static Intent next(Activity activity) {
        until(() -> {
            Intent peek = shadowOf(activity).peekNextStartedActivity();
            if (peek != null && peek.getComponent() == null) shadowOf(activity).getNextStartedActivity();
            return shadowOf(activity).peekNextStartedActivity() != null;
        }, 20000);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Runs the main looper with its clock going on as time passes (so delayed tasks, such as the
     * splash wait, come due) until the condition holds; false when it never did.
     */
    static boolean until(Callable<Boolean> condition, long timeoutMs) {
        long end = System.nanoTime() + timeoutMs * 1000000L;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.nanoTime() > end) return false;
                AppHarness.runFor(20);
            }
            return true;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** On the language picker: taps the row, grants the permissions, waits for registration's next screen. */
    static Intent pickLanguage(SplashActivity splash, int rowId) {
        splash.findViewById(rowId).performClick();
        AppHarness.runFor(300);
        AppHarness.answerPermissions(splash, true);
        return next(splash);
    }

    /** The first run in Hindi through registration and the interest picker: the main screen's intent. */
    static Intent firstRun() {
        return pastInterests(pickLanguage(splash(launcherIntent()), R.id.hi_tv));
    }

    /** Skips the interest picker when registration opened it: the main screen's intent. */
    static Intent pastInterests(Intent next) {
        if (next.getComponent().getClassName().equals(ChooseCateActivity.class.getName())) {
            Activity choose = Robolectric.buildActivity(ChooseCateActivity.class, next).setup().get();
            AppHarness.runFor(300);
            choose.findViewById(R.id.skip_textview).performClick();
            next = next(choose);
        }
        return next;
    }

    /** The main screen from its intent, run until its first news list has loaded. */
    static ActivityController<MainActivity> main(Intent intent) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppHarness.runFor(1500);
        return main;
    }

    /** The user closes the update offer that the server's newer release brings on each later start. */
    static void cancelUpdatePrompt() {
        if (!until(Launch::updatePromptShown, 10000)) throw new AssertionError("no update prompt");
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_textview).performClick();
    }

    static boolean updatePromptShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof QuickReadDialog && dialog.isShowing();
    }

    /** What the server answers the app's user (its token) at a path under the app's server url. */
    static String serverGet(String path, String token) throws Exception {
        return AppHarness.http("GET", DeveloperConfig.getInstance().getUrl() + path, token, null);
    }

    /** A registered user: the first run, then the main screen opened once and closed, and the process ended. */
    static void registered() {
        main(firstRun()).pause().stop().destroy();
        AppHarness.runFor(100);
        restart();
    }
}
