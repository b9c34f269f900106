package com.belvalin.ads.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.belvalin.analytics.UseTimeTracker;
import com.belvalin.analytics.background.BackgroundTracker;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.category.ChooseCateActivity;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.res.R;
import com.belvalin.session.UserSession;
import com.belvalin.testing.AppHarness;
import com.simple.database.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Test support for the ads, analytics and deep-link tests: the first run as the user makes it
 * (the launcher, the Hindi language pick, the phone permission), which registers the device with
 * the server stand-in; answers the screen the splash opens next.
 */
public final class FirstRun {
    private FirstRun() {
    }

    /** The first run up to the screen the splash opens next (the interest picker). */
    public static Intent register() {
        forgetEarlierRuns();
        final Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        AppHarness.runFor(300);
        splash.findViewById(R.id.hi_tv).performClick();
        AppHarness.runFor(300);
        AppHarness.answerPermissions(splash, true);
        if (!AppHarness.waitUntil(() -> nextScreen(splash) != null, 20000)) {
            throw new AssertionError("the first run never left the splash screen");
        }
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Tests share one process: the app's database and the singletons that hold the language, the
     * registered user and the use-time session from an earlier test's run are emptied, as a new
     * install has them, and the process's one background tracker watches this test's application,
     * as it does the one application of a real process.
     */
    private static void forgetEarlierRuns() {
        Application app = RuntimeEnvironment.getApplication();
        List<?> watchers = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        if (!watchers.contains(BackgroundTracker.getInstance())) {
            app.registerActivityLifecycleCallbacks(BackgroundTracker.getInstance());
        }
        if (DatabaseHelper.isReady()) {
            DatabaseHelper.getInstance().clear();
        }
        ReflectionHelpers.setStaticField(LanguageManager.class, "instance", null);
        ReflectionHelpers.setStaticField(UserSession.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceUserStore.class, "user", null);
        ReflectionHelpers.setStaticField(DeviceUserStore.class, "deviceUniqueId", "");
        ReflectionHelpers.setStaticField(DeviceUserStore.class, "advertisingId", null);
        ReflectionHelpers.setStaticField(UseTimeTracker.class, "instance", new UseTimeTracker());
    }

    /** The first run on to the main screen (past the interest picker, skipped as the user may). */
    public static Intent toMain() {
        Intent next = register();
        if (next.getComponent().getClassName().equals(ChooseCateActivity.class.getName())) {
            Activity choose = Robolectric.buildActivity(ChooseCateActivity.class, next).setup().get();
            AppHarness.runFor(300);
            choose.findViewById(R.id.done_btn).performClick();
            AppHarness.runFor(300);
            next = shadowOf(choose).getNextStartedActivity();
        }
        return next;
    }

    /** Runs the main looper, its clock going on, until the condition holds; false when it never did. */
    public static boolean runUntil(java.util.concurrent.Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            AppHarness.runFor(40);
            try {
                if (Boolean.TRUE.equals(condition.call())) return true;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /** The next activity the screen started, past any started without a component (a browser). */
    public static Intent nextScreen(Activity activity) {
        Intent peek = shadowOf(activity).peekNextStartedActivity();
        while (peek != null && peek.getComponent() == null) {
            shadowOf(activity).getNextStartedActivity();
            peek = shadowOf(activity).peekNextStartedActivity();
        }
        return peek;
    }
}
