/*
 * Drives the app's launch by hand under Robolectric and prints what each screen shows instead of
 * asserting anything. It starts the HTTP server with the sample data, launches the splash with a
 * launcher intent, taps the Hindi pick and grants permissions. It then follows each started intent
 * through the interest picker to the main screen. Each step runs the main looper for a fixed time
 * through AppHarness, so posted work and server answers land before the next step reads the views.
 */
package com.belvalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belvalin.mvp.ui.category.ChooseCateActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StubServer;

/**
 * The app's start, as README's start command runs it: the server stand-in with its sample data,
 * then the Application and the launcher as Android starts them, the first run's language pick and
 * registration, on to the main screen; prints what the screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        StubServer server = AppHarness.startServer("stubs/server/data", "/hi");
        System.out.println("server: " + server.getBaseUrl());
        final Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        AppHarness.runFor(500);
        View hindi = splash.findViewById(R.id.hi_tv);
        System.out.println("language pick shown: " + (hindi != null));
        // When the view is not found, the click is skipped and the run goes on.
        if (hindi != null) hindi.performClick();
        AppHarness.runFor(300);
        System.out.println("permissions asked: " + AppHarness.answerPermissions(splash, true));
        // Intents without a component, such as one opening a URL, are dropped from the queue, so
        // the wait ends only on another screen of the app; the limit is 20000 ms.
        AppHarness.waitUntil(() -> {
            Intent peek = shadowOf(splash).peekNextStartedActivity();
            if (peek != null && peek.getComponent() == null) shadowOf(splash).getNextStartedActivity();
            return shadowOf(splash).peekNextStartedActivity() != null;
        }, 20000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("next screen: " + next);
        // Only the interest picker needs its own step: the first tag is tapped when any is shown,
        // done is pressed, and the intent that screen starts replaces next.
        if (next != null && next.getComponent().getClassName().equals(ChooseCateActivity.class.getName())) {
            Activity choose = Robolectric.buildActivity(ChooseCateActivity.class, next).setup().get();
            AppHarness.runFor(500);
            print(choose.getWindow().getDecorView(), "interests");
            TagFlowLayout tags = (TagFlowLayout) choose.findViewById(R.id.cate_tag_layout);
            if (tags.getChildCount() > 0) tags.getChildAt(0).performClick();
            choose.findViewById(R.id.done_btn).performClick();
            AppHarness.runFor(500);
            next = shadowOf(choose).getNextStartedActivity();
            System.out.println("next screen: " + next);
        }
        // A null next, when the wait timed out or the picker started nothing, ends the run before
        // the main screen.
        if (next == null) return;
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppHarness.runFor(3000);
        print(main.findViewById(R.id.bottom_nav_layout), "bottom tabs");
        print(main.findViewById(R.id.main_fragment_container), "home");
    }

    private static void print(View view, String label) {
        System.out.println(label + ": " + AppHarness.texts(view));
    }
}
