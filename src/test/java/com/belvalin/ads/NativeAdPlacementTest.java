/*
 * Runs the app under Robolectric against the local HTTP server to check where outside-SDK native
 * ads appear. setUp starts the server with the test data and takes the first run through to the
 * main-screen intent. Each test opens the main screen, may hand an ad to a loader class before the
 * request is made, and reads the screen's texts through AppHarness. Taps are checked on the server
 * side, by counting the click logs that arrive there.
 */
package com.belvalin.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.ads.testing.FirstRun;
import com.belvalin.ads.testing.Screen;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.gallery.GalleryBrowserActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemBus;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import backend.StubServer;

/**
 * The outside SDKs' native ad placements (list, article detail, gallery): each asks the ad
 * stand-ins through the app's dispatcher, shows nothing on "no fill", and shows the ad a test
 * hands to a stand-in in its place. The first Hindi article is marked for an ad after it and in
 * its detail ("is_next_ad", "load_ad"), the gallery article for one among its related news. A tap
 * on a placed AdMob ad reaches the server as the ad's click log.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdPlacementTest {
    private static final String FIRST_TITLE = "सौर ऊर्जा से चलने वाले फोन बाज़ार में";
    private StubServer server;
    /**
     * The main-screen intent from the registration done in setUp; it is reused for each
     * MainActivity a test builds.
     */
    private Intent mainIntent;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer("src/test/resources/server-data", "/hi");
        mainIntent = FirstRun.toMain();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listShowsHandedAdAfterMarkedArticleAndLogsItsTap() {
        // The ad is handed in before the main screen opens, so the list's request for the marked
        // article's ad is answered with it.
        AdLoader.handIn(new NativeContentAd("Fresh mangoes delivered", "Order today", "Shop",
                Collections.singletonList(new NativeAd.Image(Uri.parse(server.getBaseUrl() + "/static/img-red.png"))),
                null, "Mango Mart"));
        MainActivity main = openMain();
        final View home = main.findViewById(R.id.main_fragment_container);
        // The bracketed form matches the headline as one whole shown text, the way
        // AppHarness.texts lists them.
        assertTrue(FirstRun.runUntil(() -> AppHarness.texts(home).contains("[Fresh mangoes delivered]"), 5000));

        NewsListAdapter list = Screen.newsList(main.getFragmentManager());
        // The ad sits between h201 and h202, so it was inserted after the marked article rather
        // than appended to the list.
        assertEquals("h201", list.getItem(0).newsId);
        NewsItem ad = list.getItem(1);
        assertEquals("Mango Mart", ad.detail.adSponsor);
        assertEquals("h202", list.getItem(2).newsId);
        // The tap is made on the call-to-action text; assertClickLogged then looks for the sponsor
        // name in the log's landing URL field.
        Screen.viewShowing(home, "Shop").performClick();
        assertClickLogged(main, "Mango Mart");
    }

    @Test
    public void listLogsTheTapOnAHandedAppInstallAd() {
        // An app-install ad with no images still shows, and here its headline is tapped rather
        // than its call to action.
        AdLoader.handIn(new NativeAppInstallAd("Rides in minutes", "Book a cab", "Install", null, null, "Play Store"));
        MainActivity main = openMain();
        final View home = main.findViewById(R.id.main_fragment_container);
        assertTrue(FirstRun.runUntil(() -> AppHarness.texts(home).contains("[Rides in minutes]"), 5000));
        Screen.viewShowing(home, "Rides in minutes").performClick();
        assertClickLogged(main, "Play Store");
    }

    @Test
    public void listShowsAHandedAppInstallAdThatHasNoCallToAction() {
        AdLoader.handIn(new NativeAppInstallAd("Rides in minutes", "Book a cab", null, null, null, "Play Store"));
        MainActivity main = openMain();
        final View home = main.findViewById(R.id.main_fragment_container);
        assertTrue(FirstRun.runUntil(() -> AppHarness.texts(home).contains("[Rides in minutes]"), 5000));
    }

    @Test
    public void detailShowsHandedAdBelowArticle() {
        MainActivity main = openMain();
        View home = main.findViewById(R.id.main_fragment_container);
        // Nothing was handed in before the main screen opened, so the list has no ad; the ad
        // handed in next is left for the detail screen's request.
        assertFalse("no fill leaves the list as served", AppHarness.texts(home).contains("Sponsored"));
        NativeAdsManager.handIn(new com.facebook.ads.NativeAd("Cricket kit sale", "Bats and pads", "Buy",
                "Sports Hub", new com.facebook.ads.NativeAd.Image(server.getBaseUrl() + "/static/img-blue.png", 320, 180)));

        // The row's tap only records the detail screen's intent; it is built into an activity here
        // so that activity makes its own ad request.
        Screen.row(home, FIRST_TITLE).performClick();
        Intent open = FirstRun.nextScreen(main);
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        final Activity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        // The texts must appear in this order, and the label reads Sponsored rather than the
        // sponsor name that was handed in.
        assertTrue(FirstRun.runUntil(() -> AppHarness.texts(detail.getWindow().getDecorView())
                .contains("[Cricket kit sale] [Bats and pads] [Sponsored] [Buy]"), 10000));
    }

    @Test
    public void galleryTakesNoFillThenShowsHandedAdAmongRelatedNews() {
        MainActivity main = openMain();
        NewsItem gallery = galleryItem(main);
        // With nothing handed in, the texts read from the pager's last page are empty.
        assertEquals("related news only", "", relatedPageAfterAds(main, gallery, null));
        NativeAdsManager.handIn(new com.facebook.ads.NativeAd("Cricket kit sale", "Bats and pads", "Buy",
                "Sports Hub", new com.facebook.ads.NativeAd.Image(server.getBaseUrl() + "/static/img-blue.png", 320, 180)));
        assertTrue(relatedPageAfterAds(main, gallery, null).contains("[Cricket kit sale]"));
    }

    @Test
    public void galleryLogsTheTapOnHandedAdMobAds() {
        MainActivity main = openMain();
        NewsItem gallery = galleryItem(main);
        AdLoader.handIn(new NativeContentAd("Fresh mangoes delivered", "Order today", "Shop", null, null, "Mango Mart"));
        // Each gallery opening takes the one ad handed in before it, and its tap is checked before
        // the next ad is handed in.
        relatedPageAfterAds(main, gallery, "Shop");
        assertClickLogged(main, "Mango Mart");
        AdLoader.handIn(new NativeAppInstallAd("Rides in minutes", "Book a cab", "Install", null, null, "Play Store"));
        relatedPageAfterAds(main, gallery, "Rides in minutes");
        assertClickLogged(main, "Play Store");
    }

    /**
     * Scans every row and keeps the last one with id h206, failing the test when none is found.
     */
    private static NewsItem galleryItem(MainActivity main) {
        NewsListAdapter list = Screen.newsList(main.getFragmentManager());
        NewsItem gallery = null;
        for (int i = 0; i < list.getItemCount(); i++) {
            if ("h206".equals(list.getItem(i).newsId)) gallery = list.getItem(i);
        }
        assertNotNull(gallery);
        return gallery;
    }

    /** The user scrolls the feed on (the list then uploads its pending logs): the server has the ad's click log. */
    private void assertClickLogged(MainActivity main, String sponsor) {
        ((RecyclerView) main.findViewById(R.id.news_recycler_view)).smoothScrollBy(0, 5);
        assertTrue(FirstRun.runUntil(() -> Screen.countLogs(server.getBaseUrl(), "type", "app_ad_click",
                "ad_sdk", "google", "ad_Landing_url", sponsor) == 1, 10000));
    }

    private MainActivity openMain() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        assertTrue(FirstRun.runUntil(() -> Screen.newsList(main.getFragmentManager()) != null
                && Screen.newsList(main.getFragmentManager()).getItemCount() > 5, 15000));
        // The list's request for the marked article's ad has its answer.
        FirstRun.runUntil(() -> false, 3500);
        return main;
    }

    /**
     * Opens the gallery as the list does, lets its ad request answer, and reads its last page;
     * taps the view there that shows the text tap, when one is given.
     */
    private static String relatedPageAfterAds(Activity from, NewsItem gallery, String tap) {
        // The article reaches the gallery through this bus event; the intent carries only the news
        // source.
        NewsItemBus.postNewsItemEvent(gallery);
        ActivityController<GalleryBrowserActivity> controller = Robolectric.buildActivity(GalleryBrowserActivity.class,
                new Intent(from, GalleryBrowserActivity.class).putExtra("news_source", "rec")).setup();
        final ViewPager pager = controller.get().findViewById(R.id.image_viewpager);
        final int images = gallery.images.size();
        // A page count above the article's image count means related news were added after the
        // images.
        assertTrue("related news arrive", AppHarness.waitUntil(() -> pager.getAdapter().getCount() > images, 20000));
        // The extra 3.5 seconds let the gallery's ad request answer before the last page is read.
        FirstRun.runUntil(() -> false, 3500);
        // The related news and any ad are on the last page, so the pager moves there and gets 200
        // ms to lay it out.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppHarness.runFor(200);
        String shown = AppHarness.texts(pager);
        if (tap != null) Screen.viewShowing(pager, tap).performClick();
        controller.pause().stop().destroy();
        return shown;
    }
}
