/*
 * Checks the deferred deep link from end to end. A link handed to AppLinkData is fetched during
 * start-up and kept in DeeplinkConfig. The first MainActivity, built from FirstRun's intent, then
 * starts NewsDetailActivity for the linked article and clears the kept link. Each test gets a
 * fresh StubServer that serves the test data under "/hi" and is stopped afterwards.
 */
package com.belvalin.applink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.belvalin.ads.testing.FirstRun;
import com.belvalin.config.DeeplinkConfig;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemBus;
import com.belvalin.testing.AppHarness;
import com.facebook.applinks.AppLinkData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StubServer;

/**
 * The deferred deep link: the app's start asks the app-link stand-in for the link the install
 * came with, keeps it, and the first main screen after the first run opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeferredLinkTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer("src/test/resources/server-data", "/hi");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void installLinkIsKeptAndOpenedOnTheFirstMainScreen() {
        // The answer to the start's fetch arrives now.
        AppLinkData.handIn(Uri.parse("belvalin://detail?id=h202&lang=hi&type=article"));
        // Running the looper for 100 ms lets the start's fetch callback deliver the handed-in link
        // before it is read back.
        AppHarness.runFor(100);
        assertEquals("belvalin://detail?id=h202&lang=hi&type=article", DeeplinkConfig.getInstance().getDeferredLink());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, FirstRun.toMain()).setup().get();
        // Waits up to 8000 ms until FirstRun reports a next screen for main, so that a started
        // intent exists to inspect.
        assertTrue(FirstRun.runUntil(() -> FirstRun.nextScreen(main) != null, 8000));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("h202", NewsItemBus.getNewsItemFromIntent(opened).newsId);
        // The kept link is expected to be "" after the open, which is what the "opened once"
        // message checks.
        assertEquals("opened once", "", DeeplinkConfig.getInstance().getDeferredLink());
    }
}
