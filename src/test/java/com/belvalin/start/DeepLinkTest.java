/*
 * Starts each test as a new process with a stub server serving Hindi data. It feeds the splash
 * screen view intents and follows the started intents through the Launch helpers to the main
 * screen. For a registered user, a custom-scheme link selects its channel's page. A web article
 * link resolves to the route activity, which rewrites it into a detail link for the splash and
 * finishes. Without a registered user, the link is carried through the language pick and interest
 * picker. The sports check finds the channel's index among the subscribed channels and waits for
 * the pager to reach it.
 */
package com.belvalin.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.belvalin.config.DeviceUserStore;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.mvp.ui.viewsource.BrowserRouteActivity;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;
import com.belvalin.utils.ChannelManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.StubServer;

/**
 * Links into the app: a belvalin:// link with a language set opens its channel on the main screen;
 * a web article link, rewritten by BrowserRouteActivity, opens the article; without a language the
 * link waits through the first run and opens on the first main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Resets in-memory state before the server starts and any screen opens.
        Launch.newProcess();
        server = AppHarness.startServer("src/test/resources/server-data", "/hi");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void appLinkOpensItsChannelOnTheMainScreen() {
        Launch.registered();
        // A second start takes the server's channel list (on Wi-Fi), as a user's later starts have it.
        ActivityController<MainActivity> second = Launch.main(new Intent());
        // Waits until the channel list's fetch time is non-empty, meaning the server's list was
        // stored, before this main screen is destroyed.
        assertTrue(Launch.until(() -> !DeviceUserStore.getInstance().getFetchCateTime().isEmpty(), 10000));
        second.pause().stop().destroy();
        SplashActivity splash = Launch.splash(view("belvalin://main-tab/sports"));
        Intent next = Launch.next(splash);
        // With a language set, the splash hands on to the main screen directly, not to the picker.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Launch.main(next).get();
        assertSportsSelected(main);
    }

    @Test
    public void webArticleLinkOpensTheArticle() {
        Launch.registered();
        // The BROWSABLE category is added as a browser sends it; the package manager must resolve
        // the link to the route activity.
        Intent link = view("http://hindi.linkhub.example/news/article/h201").addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(BrowserRouteActivity.class.getName(), handler.activityInfo.name);
        Activity route = Robolectric.buildActivity(BrowserRouteActivity.class, link).setup().get();
        Intent toSplash = shadowOf(route).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        // The web path's article id h201 becomes id=h201 with type=article and lang=hi in the
        // rewritten link handed to the splash.
        assertEquals("belvalin://detail?id=h201&type=article&lang=hi", toSplash.getDataString());
        assertTrue(route.isFinishing());

        MainActivity main = Launch.main(Launch.next(Launch.splash(toSplash))).get();
        // After the splash hands the link on, the main screen itself starts the article's detail
        // screen.
        Intent detail = Launch.next(main);
        assertNotNull(detail);
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void linkWithoutALanguageWaitsForTheFirstRun() {
        // No registration here: the splash shows the language picker. After Hindi is picked and
        // interests are skipped, the main screen must still open on sports.
        SplashActivity splash = Launch.splash(view("belvalin://main-tab/sports"));
        Intent next = Launch.pastInterests(Launch.pickLanguage(splash, R.id.hi_tv));
        MainActivity main = Launch.main(next).get();
        assertSportsSelected(main);
    }

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    private static void assertSportsSelected(MainActivity main) {
        int sports = ChannelManager.findChannelIndex(ChannelManager.getInstance().getSubscribedChannels(), "sports");
        // Above zero, so the channel is subscribed and is not page 0, where the pager starts.
        assertTrue(sports > 0);
        ViewPager pager = main.findViewById(R.id.pager);
        // The wait's result is ignored; the assertEquals after it fails with both indices shown.
        Launch.until(() -> pager.getCurrentItem() == sports, 5000);
        assertEquals(sports, pager.getCurrentItem());
    }
}
