/*
 * Exercises news search, media-source search, following sources, and a source's own page, each
 * test starting from a freshly registered device. Results are read by laying their container out
 * at a fixed size and polling its texts until the expected titles appear. Follows are checked on
 * the server through GET /v1/medias/subscribed/. The test class also subscribes to the event bus
 * and records the title of each MediaState event delivered on the main thread.
 */
package com.belvalin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.mvp.ui.search.MediaSearchActivity;
import com.belvalin.mvp.ui.search.NewsSearchActivity;
import com.belvalin.mvp.ui.subscribe.AddSourceActivity;
import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.StubServer;

/** Searching news, and finding, following and unfollowing media sources (add sources, search, a source's page). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.registered("en");
        // Registration resets the bus's default instance, so registering here, after it, puts the
        // test on the bus the app now uses.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistered before closeAll, so events posted while activities are closed do not reach
        // this finished test.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        Screens.closeAll();
        if (server != null) server.stop();
    }

    /**
     * Measures exactly 320 by 2400 and lays out, so recycler views bind their rows; called inside
     * each await poll, it picks up rows loaded since the last call.
     */
    static String laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 2400);
        return AppHarness.texts(view);
    }

    /**
     * Filled only while the main looper runs, as await does, since the events are delivered on the
     * main thread.
     */
    private final java.util.List<String> heard = new java.util.ArrayList<>();

    public void onEventMainThread(com.belvalin.analytics.model.MediaState state) {
        // The title carries the source's site id, as in "daily-ledger".
        heard.add(state.title);
    }

    private String followed() throws Exception {
        // Raw response text; callers check it for site ids with contains.
        return Screens.get(server.getBaseUrl() + "/v1/medias/subscribed/", Screens.token());
    }

    @Test
    public void newsFoundByKeyword() {
        NewsSearchActivity search = Screens.open(NewsSearchActivity.class, null);
        ((EditText) search.findViewById(R.id.et_search_news_keyword)).setText("monsoon");
        search.findViewById(R.id.tv_search_news_action).performClick();
        View results = search.findViewById(R.id.search_news_container);
        assertTrue(Screens.await(() -> laidOut(results).contains("Monsoon forecast for next year is normal"), 20000));
        String shown = laidOut(results);
        assertTrue(shown, shown.contains("New satellite maps monsoon clouds"));
        // Results must hold only articles matching the keyword, not the whole feed.
        assertFalse(shown, shown.contains("Cheaper data plans"));
    }

    @Test
    public void hindiWordFindsNewsAndSources() throws Exception {
        // The English server is stopped first; registering in Hindi starts a new server with "/hi"
        // added to its path.
        server.stop();
        server = Screens.registered("hi");
        NewsSearchActivity search = Screens.open(NewsSearchActivity.class, null);
        ((EditText) search.findViewById(R.id.et_search_news_keyword)).setText("दिल्ली");
        search.findViewById(R.id.tv_search_news_action).performClick();
        View results = search.findViewById(R.id.search_news_container);
        assertTrue(Screens.await(() -> laidOut(results).contains("दिल्ली मेट्रो देर रात तक चलेगी"), 20000));
        // Opened while the news search is still open; closeAll ends both.
        MediaSearchActivity sources = Screens.open(MediaSearchActivity.class, null);
        ((EditText) sources.findViewById(R.id.et_search_news_keyword)).setText("समाचार");
        sources.findViewById(R.id.tv_search_news_action).performClick();
        View found = sources.findViewById(R.id.search_news_container);
        assertTrue(Screens.await(() -> laidOut(found).contains("[हिंदी समाचार]"), 20000));
    }

    @Test
    public void newsSearchOpenedWithAnArticlesKeyword() {
        // With these extras the screen fills in the keyword and searches without a click.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsSearchActivity.class)
                .putExtra("key_word", "Mumbai").putExtra("oid", "e101");
        NewsSearchActivity search = Screens.open(NewsSearchActivity.class, intent);
        // The keyword from the extras must appear in the search field.
        assertEquals("Mumbai", ((EditText) search.findViewById(R.id.et_search_news_keyword)).getText().toString());
        View results = search.findViewById(R.id.search_news_container);
        assertTrue(Screens.await(() -> laidOut(results).contains("Mumbai coastal road opens a new stretch"), 20000));
    }

    private static ToggleButton followButton(RecyclerView list, int position) {
        // Returns null for a row that has not been laid out, so callers lay the list out with
        // laidOut first.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.media_subcribe_btn);
    }

    @Test
    public void sourcesFollowedFromTheListAndFromSearch() throws Exception {
        AddSourceActivity sources = Screens.open(AddSourceActivity.class, null);
        RecyclerView list = sources.findViewById(R.id.news_recycler_view);
        assertTrue(Screens.await(() -> laidOut(list).contains("[Sports Desk]"), 20000));
        String shown = laidOut(list);
        // The add-sources list shows only the English sources, none in Hindi.
        assertTrue(shown, shown.contains("[Daily Ledger]") && shown.contains("[Tech Wire]") && !shown.contains("समाचार"));
        // position 0 of the list is its refresh header
        followButton(list, 1).performClick();
        // Waits for the follow to reach the server.
        assertTrue(Screens.await(() -> followed().contains("daily-ledger"), 20000));
        // the screens hear of the new follow once the app has the server's answer
        assertTrue(Screens.await(() -> heard.contains("daily-ledger"), 20000));

        sources.findViewById(R.id.news_search_header).performClick();
        Intent next = Screens.started(sources);
        // The search header opens the media search screen.
        assertEquals(MediaSearchActivity.class.getName(), next.getComponent().getClassName());
        MediaSearchActivity search = Screens.open(MediaSearchActivity.class, next);
        ((EditText) search.findViewById(R.id.et_search_news_keyword)).setText("tech");
        search.findViewById(R.id.tv_search_news_action).performClick();
        // The search results live in a fragment's own recycler view, read through its field.
        RecyclerView found = ((MediaSearchActivity.MySubScribeFragment) search.getFragmentManager()
                .findFragmentById(R.id.search_news_container)).recyclerView;
        assertTrue(Screens.await(() -> laidOut(found).contains("[Tech Wire]"), 20000));
        assertFalse(laidOut(found).contains("[Sports Desk]"));
        // Uses row 0 when it holds a follow button, and row 1 otherwise.
        int row = found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.media_subcribe_btn) != null ? 0 : 1;
        followButton(found, row).performClick();
        assertTrue(Screens.await(() -> followed().contains("tech-wire"), 20000));
        // the screen takes a second tap within half a second for a slip of the finger
        Screens.await(() -> false, 600);
        followButton(found, row).performClick();
        // A tap after the half-second pause counts as a second tap, and unfollows.
        assertTrue(Screens.await(() -> !followed().contains("tech-wire"), 20000));
        // The follow made from the add-sources list is untouched by this.
        assertTrue(followed().contains("daily-ledger"));
    }

    @Test
    public void sourcePageListsItsArticlesAndFollows() throws Exception {
        AddSourceActivity sources = Screens.open(AddSourceActivity.class, null);
        RecyclerView list = sources.findViewById(R.id.news_recycler_view);
        assertTrue(Screens.await(() -> laidOut(list).contains("[Tech Wire]"), 20000));
        // With the header at 0, position 2 is Tech Wire's row in this data, as the follow check
        // below confirms.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = Screens.started(sources);
        assertEquals(MediaDetailActivity.class.getName(), next.getComponent().getClassName());
        MediaDetailActivity source = Screens.open(MediaDetailActivity.class, next);
        View page = source.findViewById(R.id.fragment_container);
        assertTrue(Screens.await(() -> laidOut(page).contains("Cheaper data plans announced"), 20000));
        // The page lists only this source's articles.
        assertFalse(laidOut(page).contains("Markets close higher"));
        source.findViewById(R.id.subscribe_tv).performClick();
        assertTrue(Screens.await(() -> followed().contains("tech-wire"), 20000));
        // The toggle turns checked only after the follow is answered, within 5 seconds.
        assertTrue(Screens.await(() -> ((ToggleButton) source.findViewById(R.id.subscribe_tv)).isChecked(), 5000));
    }

    /** Tech Wire's page, opened from the add-sources list, once its first articles are shown. */
    private static MediaDetailActivity openTechWirePage() {
        AddSourceActivity sources = Screens.open(AddSourceActivity.class, null);
        RecyclerView list = sources.findViewById(R.id.news_recycler_view);
        assertTrue(Screens.await(() -> laidOut(list).contains("[Tech Wire]"), 20000));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        MediaDetailActivity source = Screens.open(MediaDetailActivity.class, Screens.started(sources));
        assertTrue(Screens.await(() -> laidOut(source.findViewById(R.id.fragment_container)).contains("Cheaper data plans announced"), 20000));
        return source;
    }

    @Test
    public void sourcePageRecreatedBySystemShowsItsArticlesAgain() {
        // recreate returns the new activity instance, not the one passed in.
        MediaDetailActivity source = Screens.recreate(openTechWirePage());
        // the page the system restored and the one the activity adds again
        for (android.app.Fragment articles : source.getFragmentManager().getFragments()) {
            if (!(articles instanceof com.belvalin.mvp.ui.subscribe.fragments.MediaNewsListFragment)) continue;
            // Every articles fragment found, whether restored or newly added, must show the
            // source's articles.
            assertTrue(Screens.await(() -> laidOut(articles.getView()).contains("Cheaper data plans announced"), 20000));
        }
    }

    @Test
    public void sourcePageSaysNoMoreEachTimeItsEndIsReached() {
        MediaDetailActivity source = openTechWirePage();
        // The private list fragment is read through reflection.
        BaseNewsListFragment articles = ReflectionHelpers.getField(source, "newsListFragment");
        // the list asks for more at its end, as its load-more listener does; the second time the
        // toast shown the first time is shown again
        for (int times = 1; times <= 2; times++) {
            // The target is one more than the current count, so each pass needs a toast of its
            // own, not the one shown before.
            final int shown = ShadowToast.shownToastCount() + 1;
            articles.requestLoadMore();
            assertTrue(Screens.await(() -> ShadowToast.shownToastCount() >= shown, 20000));
            assertEquals("No more new stories", Screens.lastToast());
        }
    }

    @Test
    public void followedSourcesListedWithTheWayToAddMore() throws Exception {
        // The follow is made on the server before the screen opens, so the first load already
        // lists it.
        AppHarness.http("POST", server.getBaseUrl() + "/v1/medias/subscribing/", Screens.token(), "{\"site_url\":\"sports-desk\"}");
        com.belvalin.mvp.ui.subscribe.SubscribeActivity following = Screens.open(com.belvalin.mvp.ui.subscribe.SubscribeActivity.class, null);
        View content = following.findViewById(R.id.fl_content);
        assertTrue(Screens.await(() -> laidOut(content).contains("[Sports Desk]"), 20000));
        assertFalse(laidOut(content).contains("[Tech Wire]"));
        following.findViewById(R.id.add_source_right_btn).performClick();
        // The add button starts the add-sources screen.
        assertEquals(AddSourceActivity.class.getName(), Screens.started(following).getComponent().getClassName());
    }
}
