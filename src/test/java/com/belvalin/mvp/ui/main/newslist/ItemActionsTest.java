/*
 * Tests the action row of items in the For-you feed. Each test registers, opens the main screen
 * with the list loaded, scrolls an item's holder into view and clicks one of its action views. It
 * then checks the article's state on the StubServer and, where a count applies, the card's own
 * number. The favourite test sets the shadow ConnectivityManager's active network to null and
 * back, then broadcasts CONNECTIVITY_ACTION, to check that a favourite made offline reaches the
 * server only after the network returns.
 */
package com.belvalin.mvp.ui.main.newslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.StubServer;

/** The action row of a feed item (like, share, report) and what reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class ItemActionsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = FeedScreen.startServer();
    }

    @After
    public void tearDown() {
        FeedScreen.finish(server);
    }

    /**
     * Reads an article, for example /v4/articles/article/e101/?mode=offline, as the signed-in
     * device, so fields such as liked and like_count reflect this user's actions.
     */
    private JSONObject article(String id) throws Exception {
        return new JSONObject(FeedScreen.serverGet(server, "/v4/articles/article/" + id + "/?mode=offline"));
    }

    /**
     * Finds the item's list index by id and brings its row into view, one past the header. It then
     * waits 600 ms so the action row is laid out; a missing view fails at once.
     */
    private static View action(BaseNewsListFragment list, String id, int actionId) {
        RecyclerView.ViewHolder holder = FeedScreen.holderOf(list, FeedScreen.ids(list).indexOf(id));
        AppHarness.runFor(600);
        View view = holder.itemView.findViewById(actionId);
        assertNotNull(view);
        return view;
    }

    @Test
    public void likeIsSentAndCounted() throws Exception {
        BaseNewsListFragment list = FeedScreen.openForYou();
        assertFalse(article("e101").getBoolean("liked"));
        action(list, "e101", R.id.news_action_like).performClick();
        assertTrue(AppHarness.waitUntil(() -> article("e101").getBoolean("liked"), 20000));
        // After one like the server count is expected to be 13, and the first card, which holds
        // e101, is polled until it shows the same.
        assertEquals(13, article("e101").getInt("like_count"));
        assertTrue(AppHarness.waitUntil(() -> list.getAdapter().getItems().get(0).likeCount == 13, 20000));
    }

    /**
     * The tap also renders the card into an image for WhatsApp on a worker thread; Robolectric's
     * legacy canvas can't draw into that RGB_565 bitmap, so the hand-over itself is not seen here.
     */
    @Test
    public void shareIsCountedOnTheServerAndOnTheCard() throws Exception {
        BaseNewsListFragment list = FeedScreen.openForYou();
        // The card starts at 3 shares. One tap should take both the server's shared_count and the
        // card's count to 4.
        assertEquals(3, list.getAdapter().getItems().get(0).shareCount);
        action(list, "e101", R.id.news_action_share).performClick();
        assertTrue(AppHarness.waitUntil(() -> article("e101").getInt("shared_count") == 4, 20000));
        assertTrue(AppHarness.waitUntil(() -> list.getAdapter().getItems().get(0).shareCount == 4, 20000));
    }

    @Test
    public void notInterestedFeedbackDropsTheItemHereAndOnTheServer() throws Exception {
        final BaseNewsListFragment list = FeedScreen.openForYou();
        action(list, "e102", R.id.news_action_report).performClick();
        AppHarness.runFor(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView reasons = (ListView) dialog.findViewById(R.id.listView);
        // Four reasons are offered. The second is chosen and confirmed, after which e102 must
        // leave the local list.
        assertEquals(4, reasons.getAdapter().getCount());
        reasons.getChildAt(1).performClick();
        dialog.findViewById(R.id.confirm_textview).performClick();
        assertTrue(AppHarness.waitUntil(() -> !FeedScreen.ids(list).contains("e102"), 20000));
        // The server's next page is then expected to start with e101 and e103, so e102 is left out
        // there as well.
        JSONArray page = new JSONObject(FeedScreen.serverGet(server, "/v7/categories/rec/articles/next/")).getJSONArray("articles");
        assertEquals("e101", page.getJSONObject(0).getString("id"));
        assertEquals("e103", page.getJSONObject(1).getString("id"));
    }

    @Test
    public void aFavouriteMadeOfflineIsSentWhenTheNetworkReturns() throws Exception {
        BaseNewsListFragment list = FeedScreen.openForYou();
        // Tapping the first row opens its detail screen, and the recorded intent is reused to
        // build NewsDetailActivity directly.
        FeedScreen.holderOf(list, 0).itemView.performClick();
        Intent open = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());

        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        // The Wi-Fi info is kept so it can be restored; with no active network, the app has no
        // connection when the favourite is tapped.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<NewsDetailActivity> detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup();
        AppHarness.runFor(500);
        detail.get().findViewById(R.id.layout_news_favorite).performClick();
        AppHarness.runFor(300);
        detail.pause().stop().destroy();
        AppHarness.runFor(500);
        // An empty favourites list on the server shows nothing was sent while the app was offline.
        assertEquals("[]", FeedScreen.serverGet(server, "/v1/users/mine/favorites/"));

        // Restoring the network info triggers no broadcast by itself, so CONNECTIVITY_ACTION is
        // sent to tell the app's receivers that the network changed.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.runFor(1500); // the app waits a second after the network comes back
        assertTrue(AppHarness.waitUntil(
                () -> FeedScreen.serverGet(server, "/v1/users/mine/favorites/").contains("\"e101\""), 20000));
    }
}
