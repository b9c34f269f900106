package com.belvalin.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvalin.ads.testing.FirstRun;
import com.belvalin.ads.testing.Screen;
import com.belvalin.config.DeveloperConfig;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.mvp.ui.splash.ads.SplashAdConfig;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.StubServer;

/**
 * The splash screen's house ad: the remote config names the house-ad loader, a launch asks the
 * server stand-in (the DeveloperConfig ad_url) for the splash unit's ads and keeps them, the next
 * launch shows the kept ad that has not expired (the data's ad0 has, ad1 has not), and a tap on it
 * opens its target in the browser; its impression and click reach the server as event logs.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseAdTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer("src/test/resources/server-data", "/hi");
        DeveloperConfig.getInstance().saveString("ad_url", server.getBaseUrl());
        FirebaseRemoteConfig.setRemoteValue("splash_ad", "{\"type\":\"belvalin\",\"wait_ms\":4000}");
    }

    @After
    public void tearDown() {
        FirebaseRemoteConfig.setRemoteValue("splash_ad", null);
        SplashAdConfig.getInstance().saveRemoteConfig("");
        server.stop();
    }

    @Test
    public void splashShowsServedAdAndItsTapOpensTheTarget() {
        FirstRun.register();
        assertTrue(FirstRun.runUntil(() -> "belvalin".equals(SplashAdConfig.getInstance().getType()), 10000));

        // This launch asks for the ads and keeps them; it has none to show yet.
        ActivityController<SplashActivity> first = launch();
        assertTrue(FirstRun.runUntil(() -> FirstRun.nextScreen(first.get()) != null, 15000));
        assertEquals(0, ((ViewGroup) first.get().findViewById(R.id.splash_top_container)).getChildCount());
        first.pause().stop().destroy();

        ActivityController<SplashActivity> second = launch();
        final SplashActivity splash = second.get();
        final ViewGroup container = splash.findViewById(R.id.splash_top_container);
        assertTrue("the kept ad is shown", FirstRun.runUntil(() -> container.getVisibility() == View.VISIBLE
                && container.findViewById(R.id.ad_imageview) != null
                && ((ImageView) container.findViewById(R.id.ad_imageview)).getDrawable() != null, 5000));
        assertTrue(AppHarness.texts(container).contains("3"));

        container.findViewById(R.id.ad_imageview).performClick();
        Intent browser = shadowOf(splash).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/static/weather.html", browser.getStringExtra("url"));
        assertTrue(FirstRun.runUntil(() -> Screen.countLogs(server.getBaseUrl(), "aid", "ad1", "action", "impression") == 1
                && Screen.countLogs(server.getBaseUrl(), "aid", "ad1", "action", "click") == 1, 5000));
        second.pause().stop().destroy();
    }

    private static ActivityController<SplashActivity> launch() {
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }
}
