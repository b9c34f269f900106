/*
 * Tests the notification centre with two replies from a second user to the registered user's
 * comment. setUp creates the comment, the second user and the replies through the stub server's
 * HTTP API. The screen opens with an unread count of 2. The tests read the unread and all tabs
 * from the first and second RecyclerView found in the pager. They open a reply and check that the
 * unread count drops by one in the tab and on the server, and by only one when the same row is
 * tapped twice.
 */
package com.belvalin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.notificationcenter.NotificationCenterActivity;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubServer;

/** The notification centre: replies to the user's comment in the unread and all tabs, and opening one. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.registered("en");
        String base = server.getBaseUrl();
        // The new comment's id from this response is the reply_to_comment_id of both replies
        // below.
        JSONObject mine = new JSONObject(AppHarness.http("POST", base + "/v1/articles/article/e101/comments/", Screens.token(),
                "{\"content\":\"Cheaper phones at last\"}"));
        // another reader replies twice to the user's comment
        JSONObject other = new JSONObject(AppHarness.http("POST", base + "/v5/users/", null,
                "{\"user_info\":{\"source\":\"android\",\"source_uid\":\"another-phone\"}}"));
        String token = other.getJSONObject("login_info").getString("token");
        // The replies are posted in this order, so "Mine arrives next week" is the newer one.
        for (String reply : new String[] {"Battery life is the question", "Mine arrives next week"}) {
            AppHarness.http("POST", base + "/v1/articles/article/e101/comments/", token,
                    "{\"content\":\"" + reply + "\",\"reply_to_comment_id\":\"" + mine.getString("id") + "\"}");
        }
    }

    @After
    public void tearDown() {
        Screens.closeAll();
        if (server != null) server.stop();
    }

    /**
     * Collects every view of the type in depth-first order and returns the one at index, or null
     * when there are fewer. Index 0 and 1 here rely on the unread page coming before the all page
     * in the view tree.
     */
    private static <T extends View> T find(View view, Class<T> type, int index) {
        java.util.List<T> found = new java.util.ArrayList<>();
        collect(view, type, found);
        return found.size() > index ? found.get(index) : null;
    }

    private static <T extends View> void collect(View view, Class<T> type, java.util.List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
        }
    }

    /**
     * Laying out at 1080 by 2400 makes the pager's lists create their rows before their texts are
     * read.
     */
    private static String laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 2400);
        return AppHarness.texts(view);
    }

    @Test
    public void repliesListedInBothTabsAndOneOpened() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationCenterActivity.class).putExtra("unread_msg", 2);
        NotificationCenterActivity center = Screens.open(NotificationCenterActivity.class, intent);
        View pages = center.findViewById(R.id.viewpager);
        assertTrue(Screens.await(() -> laidOut(pages).contains("Mine arrives next week"), 20000));
        String tabs = AppHarness.texts(center.findViewById(R.id.indicator));
        // The unread tab's label carries the count passed in the "unread_msg" extra.
        assertTrue(tabs, tabs.contains("[Unread ( 2 )] [All]"));
        RecyclerView unread = find(pages, RecyclerView.class, 0);
        RecyclerView all = find(pages, RecyclerView.class, 1);
        assertTrue(Screens.await(() -> laidOut(all).contains("Battery life is the question"), 20000));
        String shown = laidOut(unread);
        // In the unread list the newer reply comes above the older one.
        assertTrue(shown, shown.indexOf("Mine arrives next week") < shown.indexOf("Battery life is the question"));

        // the newest reply is opened: its article opens and the server counts it read
        View first = ((RecyclerView) unread).findViewHolderForAdapterPosition(1).itemView;
        first.performClick();
        // The click must start the article screen, with the flag saying it was opened from the
        // notification centre.
        Intent opened = Screens.started(center);
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("from_notify_center", false));
        AppHarness.runFor(100);
        // After a short run the tab's unread count has dropped from 2 to 1.
        assertTrue(AppHarness.texts(center.findViewById(R.id.indicator)).contains("[Unread ( 1 )]"));
        // The server's unread list is polled until it holds a single "status" key. One occurrence
        // splits the body into two pieces, so a length of 2 means one unread notification is left.
        assertTrue(Screens.await(() -> Screens.get(server.getBaseUrl() + "/v1/users/mine/notifications/unread/", Screens.token())
                .split("\"status\"").length == 2, 20000));
    }

    @Test
    public void replyOpenedTwiceLowersTheUnreadCountOnce() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationCenterActivity.class).putExtra("unread_msg", 2);
        NotificationCenterActivity center = Screens.open(NotificationCenterActivity.class, intent);
        View pages = center.findViewById(R.id.viewpager);
        assertTrue(Screens.await(() -> laidOut(pages).contains("Mine arrives next week"), 20000));
        View first = find(pages, RecyclerView.class, 0).findViewHolderForAdapterPosition(1).itemView;
        first.performClick();
        // The second click on the same row must not lower the count again.
        first.performClick();
        String tabs = AppHarness.texts(center.findViewById(R.id.indicator));
        assertTrue(tabs, tabs.contains("[Unread ( 1 )]"));
    }
}
