/*
 * Robolectric tests that drive the Home tab's channel lists against a StubServer, which is started
 * before each test and finished after it. Each test opens a list through FeedScreen, either the
 * For-you list directly or the main screen after registration. It then acts as a user would, by
 * pulling, scrolling, or tapping rows or tabs. It checks the adapter's item ids, the view holder
 * classes, the count tip and any started activity. Asynchronous results are awaited with
 * AppHarness.waitUntil, a condition plus a millisecond limit whose boolean result is asserted, and
 * with AppHarness.runFor, which lets a fixed time pass. Expected ids, counts and titles all follow
 * from the server's fixed data.
 */
package com.belvalin.mvp.ui.main.newslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.NavigationBar;
import com.aspsine.irecyclerview.XRecyclerView;
import com.belvalin.adapters.vh.recycler.news.OfflineNewsViewHolder;
import com.belvalin.adapters.vh.recycler.news.WebNewsViewHolder;
import com.belvalin.adapters.vh.recycler.news.tips.TapRefreshHolder;
import com.belvalin.adapters.vh.recycler.news.header.LocationWeatherHolder;
import com.belvalin.adapters.vh.recycler.news.image.NewsGalleryViewHolder;
import com.belvalin.adapters.vh.recycler.news.image.NewsImageViewHolder;
import com.belvalin.adapters.vh.recycler.news.image.NewsJokeViewHolder;
import com.belvalin.adapters.vh.recycler.news.image.NewsShareViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.holder.NewsVideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.holder2.DetailVideoViewHolder;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.news.NewsCategoryLoader;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.language.ChannelRepository;
import com.belvalin.utils.ChannelManager;
import com.belvalin.mvp.ui.elections.ElectionFragment;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.adapter.ChannelPagerAdapter;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.ForUNewsFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.GifNewsFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.LocalNewsFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.SubscribeFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.VideoCategoryNewsFragment;
import com.belvalin.mvp.ui.main.newslist.utils.WebViewListJsHandler;
import com.belvalin.mvp.ui.quiz.QuizActivity;
import com.belvalin.mvp.ui.gallery.GalleryBrowserActivity;
import com.belvalin.mvp.ui.newsdetail.GifDetailActivity;
import com.belvalin.mvp.ui.newsdetail.ImageDetailActivity;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.StubServer;

/** The channel lists of the Home tab against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
    /**
     * Server for the current test, replaced in setUp and handed to FeedScreen.finish in tearDown;
     * one test stops it halfway through to make the next request fail.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so whatever one test posts to it does not carry into the next.
        server = FeedScreen.startServer();
    }

    @After
    public void tearDown() {
        FeedScreen.finish(server);
    }

    /**
     * The "N new stories" tip above the list; tests blank it before an action so that a later text
     * check can only see what that action wrote.
     */
    private static TextView tip(BaseNewsListFragment list) {
        return (TextView) list.getView().findViewById(R.id.news_count_tips_tv);
    }

    /** A finger pulling the list down from its top by the given distance, then letting go. */
    private static void pull(XRecyclerView view, float distance) {
        // One DOWN at y=10, MOVEs every 20 px, then UP at the full distance; for 600 that is 30
        // moves (y=10, 30, … 590) and an UP at 600, with event times t+y so the moves are spaced
        // in time.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (float y = 10; y <= distance; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + (long) y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, distance, 0));
    }

    /** Scrolls down the list, as a finger does, until the next page has come. */
    private static void loadMore(BaseNewsListFragment list) {
        // The count before scrolling is the baseline: each check scrolls another 300 px and
        // succeeds only once the adapter has grown, within 20 s; the 700 ms afterwards lets the
        // new rows settle before callers read holders.
        final int before = list.getAdapter().getItemCount();
        assertTrue(AppHarness.waitUntil(() -> {
            list.getRecyclerView().scrollBy(0, 300);
            return list.getAdapter().getItemCount() > before;
        }, 20000));
        AppHarness.runFor(700);
    }

    @Test
    public void forYouShowsTheServersArticlesEachKindInItsHolder() {
        BaseNewsListFragment list = FeedScreen.openForYou();
        assertTrue(list instanceof ForUNewsFragment);
        // The first page holds exactly six articles, in server order.
        assertEquals(Arrays.asList("e101", "e102", "e103", "e104", "e105", "e106"), FeedScreen.ids(list));
        String rows = FeedScreen.rowTexts(list.getRecyclerView());
        assertTrue(rows, rows.startsWith("[Solar-powered phones reach Indian stores]"));
        // The top rows show article text only, with no pull-to-refresh hint among them.
        assertFalse(rows, rows.contains("Pull to refresh"));
        // Two more pages are loaded so that every id in the table below, up to e114, is in the
        // list.
        loadMore(list);
        loadMore(list);
        List<String> ids = FeedScreen.ids(list);
        Object[][] kinds = {
                {"e101", NewsImageViewHolder.class},     // article with an image
                {"e114", OfflineNewsViewHolder.class},   // article, text only
                {"e111", NewsGalleryViewHolder.class},   // gallery
                {"e110", NewsShareViewHolder.class},     // image
                {"e106", NewsVideoViewHolder.class},     // GIF
                {"e109", DetailVideoViewHolder.class},   // video
                {"e104", NewsJokeViewHolder.class},      // joke
        };
        for (Object[] kind : kinds) {
            // indexOf returns the first position, which matters because e106 occurs twice once
            // more pages are loaded.
            int index = ids.indexOf(kind[0]);
            assertTrue(kind[0] + " in " + ids, index >= 0);
            RecyclerView.ViewHolder holder = FeedScreen.holderOf(list, index);
            assertNotNull(kind[0].toString(), holder);
            assertEquals(kind[0].toString(), kind[1], holder.getClass());
            String text = AppHarness.texts(holder.itemView);
            String title = list.getAdapter().getItems().get(index).title;
            // Only the first ten characters of the title must appear among the row's texts; a
            // title shorter than ten characters would throw here rather than fail the assertion.
            assertTrue(kind[0] + ": " + text, text.contains(title.substring(0, 10)));
        }
    }

    @Test
    public void pullToRefreshFetchesTheNewestPageAndTellsHowManyCame() {
        final BaseNewsListFragment list = FeedScreen.openForYou();
        // Blanked so the assertion below sees only the count written by this refresh.
        tip(list).setText("");
        final int before = list.getAdapter().getItemCount();
        pull(list.getRecyclerView(), 600);
        // The refresh indicator is already on right after the finger lifts, before any response.
        assertTrue(list.getRecyclerView().isRefreshing());
        assertTrue(AppHarness.waitUntil(() -> list.getAdapter().getItemCount() > before, 20000));
        // The server's refresh page has six stories, and the newest page is placed at the top,
        // starting with e101.
        assertEquals("6 new stories", tip(list).getText().toString());
        assertEquals("e101", list.getAdapter().getItems().get(0).newsId);
        // After 500 more ms the indicator must have closed again.
        AppHarness.runFor(500);
        assertFalse(list.getRecyclerView().isRefreshing());
    }

    @Test
    public void loadMoreAsksForTheArticlesAfterTheLastOneShown() {
        BaseNewsListFragment list = FeedScreen.openForYou();
        // the page ends with a GIF, which the For-you list skips as a cursor: the next page starts
        // after e105, the last other item
        loadMore(list);
        // e106 appears twice: once as the last row of page one, and again as the first row of the
        // page fetched after the cursor e105.
        assertEquals(Arrays.asList("e101", "e102", "e103", "e104", "e105", "e106",
                "e106", "e107", "e108", "e109", "e110", "e111"), FeedScreen.ids(list));
    }

    @Test
    public void aListFetchesAgainOnlyAfterTenMinutes() {
        // Registration runs first so the main screen opens straight onto the For-you list.
        assertTrue(FeedScreen.register());
        MainActivity main = FeedScreen.openMain().get();
        BaseNewsListFragment list = FeedScreen.waitForList(main);
        assertEquals("6 new stories", tip(list).getText().toString());

        // opened again at once: the rows saved from the last fetch, no new fetch
        MainActivity again = FeedScreen.openMain().get();
        list = FeedScreen.waitForList(again);
        AppHarness.runFor(1000);
        assertEquals("", tip(list).getText().toString());
        assertEquals(6, list.getAdapter().getItemCount());

        // eleven minutes later
        Context app = RuntimeEnvironment.getApplication();
        // A timestamp eleven minutes in the past, e.g. now 12:30:00 gives 12:19:00, in the
        // "yyyy-MM-dd HH:mm:ss" form with a fixed US locale so the digits do not depend on the
        // device locale.
        String earlier = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - 11 * 60 * 1000));
        // Written under "rec" in the "refresh_strategy" preferences, which this test treats as the
        // list's last fetch time; commit() writes synchronously, so the next screen reads the old
        // time.
        app.getSharedPreferences("refresh_strategy", Context.MODE_PRIVATE).edit().putString("rec", earlier).commit();
        MainActivity later = FeedScreen.openMain().get();
        final BaseNewsListFragment third = FeedScreen.waitForList(later);
        // The third screen must fetch again on its own, and the tip it shows is awaited.
        assertTrue(AppHarness.waitUntil(() -> tip(third).getText().length() > 0, 20000));
        assertEquals("6 new stories", tip(third).getText().toString());
    }

    @Test
    public void anUnregisteredDeviceRegistersFromTheListAndThenShowsItsNews() {
        // the language pick's registration failed: the start goes on with the language's
        // default channels, as LanguagePresenter does then
        FeedScreen.pickLanguage("en");
        // With no registration, the subscribed channels are set to the repository's defaults so
        // the main screen has channels to show.
        ChannelManager.getInstance().setSubscribedChannels(ChannelRepository.loadChannels());
        // Precondition: the device starts unregistered, so the list itself must do the
        // registering.
        assertFalse(DeviceUserStore.getInstance().isRegistered());
        MainActivity main = FeedScreen.openMain().get();
        BaseNewsListFragment list = FeedScreen.waitForList(main);
        assertTrue(DeviceUserStore.getInstance().isRegistered());
        // The list then holds the server's articles, with e101 first.
        assertEquals("e101", list.getAdapter().getItems().get(0).newsId);
    }

    @Test
    public void eachChannelGetsItsKindOfList() {
        assertTrue(FeedScreen.register());
        MainActivity main = FeedScreen.openMain().get();
        FeedScreen.waitForList(main);
        ChannelPagerAdapter pages = FeedScreen.pages(main);
        List<String> titles = new ArrayList<>();
        // Titles of all nine pages, in pager order.
        for (int i = 0; i < pages.getCount(); i++) titles.add(pages.getPageTitle(i).toString());
        assertEquals(Arrays.asList("For you", "Photos", "Videos", "New Delhi", "Entertainment",
                "Technology", "Sports", "Business", "Funny"), titles);
        // Only the first five pages are checked against a fragment class, by index: 0 For you, 1
        // Photos, 2 Videos, 3 New Delhi, 4 Entertainment.
        Class<?>[] expected = {ForUNewsFragment.class, NewsListFragment.class,
                VideoCategoryNewsFragment.class, LocalNewsFragment.class, NewsListFragment.class};
        for (int i = 0; i < expected.length; i++) {
            Fragment page = pages.getItem(i);
            assertEquals(titles.get(i), expected[i], page.getClass());
        }
        // channels a user may add
        List<ChannelItem> more = new ArrayList<>();
        for (String name : new String[]{"funny", "subscribe", "up-elections"}) {
            // more.size() before each add gives the positions 0, 1 and 2; every item is built with
            // true as its last argument.
            more.add(new ChannelItem(name, name, more.size(), true));
        }
        // Replacing the channels renumbers the pages, so getItem(0..2) now maps to the three new
        // channels.
        pages.setChannels(more);
        assertEquals(GifNewsFragment.class, pages.getItem(0).getClass());
        assertEquals(SubscribeFragment.class, pages.getItem(1).getClass());
        assertEquals(ElectionFragment.class, pages.getItem(2).getClass());
        // The election page receives its channel name under the "category" argument.
        assertEquals("up-elections", pages.getItem(2).getArguments().getString("category"));
    }

    @Test
    public void tappingAnItemOpensItsKindOfDetailScreen() {
        BaseNewsListFragment list = FeedScreen.openForYou();
        // One loaded page is enough to bring e109, e110 and e111 into the list.
        loadMore(list);
        List<String> ids = FeedScreen.ids(list);
        Object[][] targets = {
                {"e101", NewsDetailActivity.class},
                {"e103", GifDetailActivity.class},
                {"e109", VideoDetailActivity.class},
                {"e110", ImageDetailActivity.class},
                {"e111", GalleryBrowserActivity.class},
        };
        for (Object[] target : targets) {
            RecyclerView.ViewHolder holder = FeedScreen.holderOf(list, ids.indexOf(target[0]));
            AppHarness.runFor(600);
            holder.itemView.performClick();
            // The start may come from the activity or from the application context, so the
            // application's shadow is checked when the activity shows none.
            Intent started = shadowOf(list.getActivity()).getNextStartedActivity();
            if (started == null) started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(target[0].toString(), started);
            // Only the class name of the started component is compared.
            assertEquals(target[0].toString(), ((Class<?>) target[1]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void theCityChannelShowsTheCitysNewsUnderItsHeaderAndRefreshesOnPull() {
        assertTrue(FeedScreen.register());
        MainActivity main = FeedScreen.openMain().get();
        FeedScreen.waitForList(main);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        AppHarness.runFor(500);
        final BaseNewsListFragment local = (BaseNewsListFragment) FeedScreen.pages(main).getCurrentFragment();
        assertTrue(local instanceof LocalNewsFragment);
        // the registration placed the device in New Delhi (the server's city for its address)
        assertTrue(AppHarness.waitUntil(() -> FeedScreen.ids(local).contains("e121"), 20000));
        // The city list holds exactly two articles, e108 and e121.
        assertEquals(Arrays.asList("e108", "e121"), FeedScreen.ids(local));
        // the header row: the city (with its Change link) and the weather
        RecyclerView.ViewHolder header = local.getRecyclerView().findViewHolderForAdapterPosition(1);
        assertEquals(LocationWeatherHolder.class, header.getClass());
        assertEquals(View.VISIBLE, header.itemView.findViewById(R.id.tv_header_location_change).getVisibility());
        assertEquals(NewsImageViewHolder.class, local.getRecyclerView().findViewHolderForAdapterPosition(2).getClass());

        tip(local).setText("");
        // A pull on the city list adds two more rows, and the tip reports them.
        pull(local.getRecyclerView(), 600);
        assertTrue(AppHarness.waitUntil(() -> FeedScreen.ids(local).size() > 2, 20000));
        assertEquals("2 new stories", tip(local).getText().toString());
    }

    @Test
    public void theFollowingChannelListsTheFollowedMedia() throws Exception {
        assertTrue(FeedScreen.register());
        // The medium is followed on the server before the main screen opens, so the Following page
        // has one entry to list.
        FeedScreen.serverPost(server, "/v1/medias/subscribing/", "{\"site_url\":\"tech-wire\"}");
        MainActivity main = FeedScreen.openMain().get();
        FeedScreen.waitForList(main);
        // the channels as a new registration hands them on, with the Following channel
        List<ChannelItem> channels = new ArrayList<>(ChannelManager.getInstance().getSubscribedChannels());
        // The Following channel is put in at index 1; the broadcast pushes the new list to the
        // pager, which then needs 300 ms before page 1 can be chosen.
        channels.add(1, new ChannelItem("subscribe", "Following", 1, true));
        NewsCategoryLoader.broadcastCategoryUpdate(channels);
        AppHarness.runFor(300);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        AppHarness.runFor(300);
        final SubscribeFragment page = (SubscribeFragment) FeedScreen.pages(main).getCurrentFragment();
        // Waits until the adapter has items and no longer shows its subscribe row at the top, then
        // expects exactly the one followed medium.
        assertTrue(AppHarness.waitUntil(() -> page.mediaAdapter.getItemCount() > 0
                && !page.mediaAdapter.hasSubscribeAtTop(), 20000));
        String rows = AppHarness.texts(page.recyclerView);
        assertTrue(rows, rows.contains("[Tech Wire]"));
        assertEquals(1, page.mediaAdapter.getItemCount());
    }

    @Test
    public void aFunnyChannelListsItsGifsWithTheAutoPlaySwitch() {
        assertTrue(FeedScreen.register());
        MainActivity main = FeedScreen.openMain().get();
        FeedScreen.waitForList(main);
        List<ChannelItem> channels = new ArrayList<>(ChannelManager.getInstance().getSubscribedChannels());
        // The daily_funny channel is added at index 1 in the same way as in the Following test.
        channels.add(1, new ChannelItem("daily_funny", "Funny", 1, true));
        NewsCategoryLoader.broadcastCategoryUpdate(channels);
        AppHarness.runFor(300);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        AppHarness.runFor(300);
        final BaseNewsListFragment gifs = (BaseNewsListFragment) FeedScreen.pages(main).getCurrentFragment();
        assertTrue(gifs instanceof GifNewsFragment);
        assertTrue(AppHarness.waitUntil(() -> FeedScreen.ids(gifs).contains("e132"), 20000));
        assertEquals(Arrays.asList("e132"), FeedScreen.ids(gifs));
        RecyclerView.ViewHolder row = FeedScreen.holderOf(gifs, 0);
        // GIF rows use NewsVideoViewHolder, as they do in the For-you list.
        assertEquals(NewsVideoViewHolder.class, row.getClass());
        String text = AppHarness.texts(row.itemView);
        assertTrue(text, text.contains("[Dog learns to open the fridge]"));
        // The auto-play switch is part of this list's view, outside the rows.
        assertNotNull(gifs.getView().findViewById(R.id.switch_view));
    }

    @Test
    public void aPullWithoutNetworkSaysSoAndCloses() {
        final BaseNewsListFragment list = FeedScreen.openForYou();
        tip(list).setText("");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report no connection, so the pull
        // must stop without asking the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pull(list.getRecyclerView(), 600);
        AppHarness.runFor(500);
        assertEquals("No network connection", tip(list).getText().toString());
        assertFalse(list.getRecyclerView().isRefreshing());
        // The list keeps its six rows and the indicator is already off.
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void aPullTheServerFailsEndsTheRefreshAndKeepsTheList() {
        final BaseNewsListFragment list = FeedScreen.openForYou();
        // Stopped before the pull, so the refresh request itself fails.
        server.stop();
        pull(list.getRecyclerView(), 600);
        assertTrue(list.getRecyclerView().isRefreshing());
        // The refresh must end on the failure, within 20 s, and leave the first page unchanged.
        assertTrue(AppHarness.waitUntil(() -> !list.getRecyclerView().isRefreshing(), 20000));
        assertEquals(Arrays.asList("e101", "e102", "e103", "e104", "e105", "e106"), FeedScreen.ids(list));
    }

    @Test
    public void aTappedTabShowsItsChannelAndTappingItAgainRefreshesIt() {
        assertTrue(FeedScreen.register());
        MainActivity main = FeedScreen.openMain().get();
        FeedScreen.waitForList(main);
        // The indicator's first child holds one view per tab, in page order, so child 5 is
        // Technology, like page title 5.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals("Technology", ((TextView) tabs.getChildAt(5)).getText().toString());
        tabs.getChildAt(5).performClick();
        AppHarness.runFor(500);
        assertEquals(5, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        final BaseNewsListFragment technology = (BaseNewsListFragment) FeedScreen.pages(main).getCurrentFragment();
        assertTrue(AppHarness.waitUntil(() -> FeedScreen.ids(technology).contains("e117"), 20000));
        // The Technology list holds e101, e112 and e117 in this order.
        assertEquals(Arrays.asList("e101", "e112", "e117"), FeedScreen.ids(technology));

        tip(technology).setText("");
        // Tapping the tab that is already selected refreshes its list; the three new rows go past
        // the three already shown.
        tabs.getChildAt(5).performClick();
        assertTrue(AppHarness.waitUntil(() -> technology.getAdapter().getItemCount() > 3, 20000));
        assertEquals("3 new stories", tip(technology).getText().toString());
    }

    @Test
    public void aChannelWithABannerShowsItsWebCardWhoseLinkOpensTheQuiz() {
        assertTrue(FeedScreen.register());
        MainActivity main = FeedScreen.openMain().get();
        FeedScreen.waitForList(main);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(7);
        AppHarness.runFor(500);
        final BaseNewsListFragment business = (BaseNewsListFragment) FeedScreen.pages(main).getCurrentFragment();
        assertTrue(AppHarness.waitUntil(() -> FeedScreen.ids(business).contains("e107"), 20000));
        // The web card's row has the fixed id "webview-news-type-id" and sits second in the list.
        assertEquals(Arrays.asList("e107", "webview-news-type-id", "e114", "e130"), FeedScreen.ids(business));
        WebView card = ((WebNewsViewHolder) FeedScreen.holderOf(business, 1)).getWebView();
        assertEquals(server.getBaseUrl() + "/static/banner.html", shadowOf(card).getLastLoadedUrl());
        // the page's script, as the page loads and as its link is tapped
        WebViewListJsHandler page = (WebViewListJsHandler) shadowOf(card).getJavascriptInterface("AndroidImgHandler");
        page.show("{}");
        // The card becomes visible only after the page calls show.
        assertTrue(AppHarness.waitUntil(() -> card.getVisibility() == View.VISIBLE, 5000));
        page.openQuiz();
        assertEquals(QuizActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        NavigationBar tabs = (NavigationBar) main.findViewById(R.id.bottom_nav_layout);
        // The bottom navigation starts on tab 0, so the move to tab 1 below can only come from
        // openTab.
        assertEquals(0, tabs.getCurrentSelectedPosition());
        page.openTab(1);
        assertTrue(AppHarness.waitUntil(() -> tabs.getCurrentSelectedPosition() == 1, 5000));
    }

    @Test
    public void theLastReadRowRefreshesTheListWhenTapped() {
        final BaseNewsListFragment list = FeedScreen.openForYou();
        pull(list.getRecyclerView(), 600);
        // After a refresh the list holds a row with the id "no-id-mark", which the test then taps.
        assertTrue(AppHarness.waitUntil(() -> FeedScreen.ids(list).contains("no-id-mark"), 20000));
        AppHarness.runFor(500);
        int mark = FeedScreen.ids(list).indexOf("no-id-mark");
        RecyclerView.ViewHolder row = FeedScreen.holderOf(list, mark);
        assertEquals(TapRefreshHolder.class, row.getClass());
        final int before = list.getAdapter().getItemCount();
        // The count is read before the tap, so growth proves that the tap fetched new rows.
        AppHarness.runFor(600);
        row.itemView.performClick();
        // The tap starts the same refresh indicator as a pull, and the fresh page starts with
        // e101.
        assertTrue(list.getRecyclerView().isRefreshing());
        assertTrue(AppHarness.waitUntil(() -> list.getAdapter().getItemCount() > before, 20000));
        assertEquals("e101", FeedScreen.ids(list).get(0));
    }
}
