/*
 * Drives received pushes end to end on a Robolectric device. Each test builds or fetches a message
 * and hands it to PushDevice.deliver, then reads back the posted notifications, the popup dialog
 * or the started activity, and asks the StubServer what the app reported. setUp starts the server
 * through PushDevice.start and tearDown stops it, so each test gets its own server. Server-side
 * checks poll with AppHarness.waitUntil because the app's reports reach the server asynchronously.
 * texts and collect flatten a view tree into one string so tests can check its contents.
 */
package com.belvalin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemBus;
import com.belvalin.mvp.ui.notificationcenter.NotificationCenterActivity;
import com.belvalin.mvp.ui.push.MultiPushNewsActivity;
import com.belvalin.parse.news.NewsListParser2;
import com.belvalin.push.common.queue.PendingPushManager;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import backend.StubServer;

/**
 * Received pushes: from a message handed to the push stand-in, through the app's queue and
 * handlers, to the notification or popup the user sees, and what tapping it opens and reports.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * Started before each test and stopped after it; tests read message fixtures from it and query
     * its counts.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = PushDevice.start();
    }

    @After
    public void tearDown() {
        PushDevice.stop(server);
    }

    @Test
    public void newsPushOpensArticleAndReportsClick() throws Exception {
        // Earlier the user opened another article from a list (handed over on the bus).
        NewsItemBus.postNewsItemEvent(NewsListParser2.parseArticles(
                new JSONArray(PushDevice.message(server, "9001").get("news"))).get(0));
        // The detail screen built from the bus item is already open when the push arrives.
        Robolectric.buildActivity(NewsDetailActivity.class, new Intent().putExtra("ignore_status", true)).setup();

        PushDevice.deliver(PushDevice.message(server, "9003"));
        // Waits until one notification is posted and returns it.
        Notification n = PushDevice.waitForNotifications(1);
        assertEquals("Markets close higher as IT shares gain", n.extras.getString(Notification.EXTRA_TEXT));

        Intent tap = PushDevice.tap(n);
        assertEquals(NewsDetailActivity.class.getName(), tap.getComponent().getClassName());
        // The tap carries the article as a parcelable NewsItem under "news"; its id is the article
        // the click report below is posted to.
        assertEquals("e107", ((NewsItem) tap.getParcelableExtra("news")).newsId);
        Robolectric.buildActivity(NewsDetailActivity.class, tap).setup();
        // The server counts this user's push clicks: the app's own, and those made here.
        int[] mine = {0};
        // Each evaluation posts one more click and counts it in mine, so the server total must
        // equal mine plus the app's single click. If the app has reported, the first probe makes
        // mine 1 and the server 2, which matches. If it has not, the server says 1 against an
        // expected 2, and the next probe expects 3.
        assertTrue(AppHarness.waitUntil(() -> PushDevice.call(server, "POST", "/v1/articles/e107/notifications/",
                "{\"push_id\":\"9003\",\"report_type\":\"click\"}").getInt("clicks") == ++mine[0] + 1, 20000));
    }

    @Test
    public void multiNewsPushOpensTheListAndConfirms() throws Exception {
        PushDevice.deliver(PushDevice.message(server, "9004"));
        Intent tap = PushDevice.tap(PushDevice.waitForNotifications(1));
        assertEquals(MultiPushNewsActivity.class.getName(), tap.getComponent().getClassName());

        // setup runs the activity's lifecycle, and runFor(500) then gives the list time to load
        // before its texts are read.
        Activity list = Robolectric.buildActivity(MultiPushNewsActivity.class, tap).setup().get();
        AppHarness.runFor(500);
        String shown = texts(list.findViewById(R.id.push_news_container));
        assertTrue(shown, shown.contains("India beat Australia in a thrilling final over"));
        // Waits up to 20 s until PushDevice.offered no longer reports push 9004 on the server.
        assertTrue(AppHarness.waitUntil(() -> !PushDevice.offered(server, "9004"), 20000));
    }

    @Test
    public void fatPushFetchesItsNewsFromTheServer() throws Exception {
        // The message has no news payload, only an id, type and language. The three items checked
        // below must therefore come from the server, for the same push_id the multi-news test
        // uses.
        Map<String, String> message = new HashMap<>();
        message.put("push_id", "9004");
        message.put("type", "article");
        message.put("language", "en");
        PushDevice.deliver(message);
        Notification n = PushDevice.waitForNotifications(1);
        assertEquals("Sports round-up", n.extras.getString(Notification.EXTRA_TEXT));
        ArrayList<NewsItem> news = PushDevice.tap(n).getParcelableArrayListExtra("news");
        assertEquals(3, news.size());
        assertEquals("e102", news.get(0).newsId);
    }

    @Test
    public void commentPushOpensNotificationCentreAndConfirms() throws Exception {
        // Only a title is sent, and it becomes the notification text unchanged.
        Map<String, String> message = new HashMap<>();
        message.put("push_id", "9301");
        message.put("type", "comment");
        message.put("title", "Asha replied to your comment");
        message.put("language", "en");
        PushDevice.deliver(message);
        Notification n = PushDevice.waitForNotifications(1);
        assertEquals("Asha replied to your comment", n.extras.getString(Notification.EXTRA_TEXT));

        Intent tap = PushDevice.tap(n);
        assertEquals(NotificationCenterActivity.class.getName(), tap.getComponent().getClassName());
        // The activity is built from the tap intent, not just inspected, so the app acts on the
        // open that the server count below checks.
        Robolectric.buildActivity(NotificationCenterActivity.class, tap).setup();
        // The server keeps the set of pushes this user confirmed: the app's 9301, then 9003 here.
        assertTrue(AppHarness.waitUntil(() -> PushDevice.call(server, "POST", "/v1/apps/fatpushconfirm/",
                "{\"push_id\":\"9003\"}").getInt("confirmed") == 2, 20000));
    }

    @Test
    public void popUpPushShowsOverTheOpenScreen() throws Exception {
        // A screen of the app in the foreground (opened as a push opens it: no main screen behind).
        Activity open = Robolectric.buildActivity(NotificationCenterActivity.class,
                new Intent().putExtra("ignore_status", true)).setup().get();
        Map<String, String> message = PushDevice.message(server, "9003");
        message.put("pop_up", "true");
        // pop_up asks for the dialog; the other fields come from the 9003 fixture.
        message.put("preview", "0");
        PushDevice.deliver(message);
        PushDevice.waitForNotifications(1);
        // The result is ignored here; the assertNotNull below decides the test.
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup);
        assertEquals("Markets close higher as IT shares gain",
                ((TextView) popup.findViewById(R.id.tv_popup_news_title)).getText().toString());

        // Confirming the popup must both cancel the notification and start the article from the
        // foreground screen.
        popup.findViewById(R.id.tv_popup_news_confirm).performClick();
        AppHarness.runFor(200);
        assertEquals(0, PushDevice.notifications().size());
        Intent started = shadowOf(open).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void pushInAnotherLanguageIsDropped() throws Exception {
        Map<String, String> message = PushDevice.message(server, "9003");
        // Every other test uses "en", so only the language differs from a push that would be
        // shown.
        message.put("language", "hi");
        PushDevice.deliver(message);
        AppHarness.runFor(500);
        assertEquals(0, PushDevice.notifications().size());
    }

    @Test
    public void seenPushIsShownOnce() throws Exception {
        Map<String, String> message = PushDevice.message(server, "9003");
        PushDevice.deliver(message);
        PushDevice.waitForNotifications(1);
        // The same map, with the same push_id, is delivered a second time.
        PushDevice.deliver(message);
        AppHarness.runFor(500);
        assertEquals(1, PushDevice.notifications().size());
    }

    @Test
    public void shownPushesAreRepostedQuietlyWhenTheAppStarts() throws Exception {
        PushDevice.deliver(PushDevice.message(server, "9003"));
        // A freshly received push is posted at maximum priority.
        assertEquals(Notification.PRIORITY_MAX, PushDevice.waitForNotifications(1).priority);

        // What the main screen's start calls: the stored pushes are cleared and shown again.
        PendingPushManager.getInstance().clearCachedMessages();
        // The repost happens in two phases: the bar first empties, then the push comes back, so
        // each phase is awaited on its own with its own bound.
        assertTrue(PushDevice.advanceUntil(() -> PushDevice.notifications().isEmpty(), 5));
        assertTrue(PushDevice.advanceUntil(() -> PushDevice.notifications().size() == 1, 30));
        Notification again = PushDevice.notifications().get(0);
        assertEquals("Markets close higher as IT shares gain", again.extras.getString(Notification.EXTRA_TEXT));
        // The reposted copy has the same text but default priority, so it appears quietly.
        assertEquals(Notification.PRIORITY_DEFAULT, again.priority);
    }

    @Test
    public void xiaomiNotificationClickOpensArticle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject content = new JSONObject(PushDevice.message(server, "9003"));
        // The 9003 fixture's fields are serialised to JSON as the MiPush message content.
        MiPushClient.deliver(app, new MiPushMessage("mi-1", content.toString()), true);
        AppHarness.runFor(200);
        // The article is started from the application context, so the application's shadow records
        // it.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(NewsDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("9003", started.getStringExtra("push_id"));
    }

    /**
     * Concatenates every TextView's text in a subtree, depth first; an empty tree gives "".
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            // The '|' separator keeps neighbouring texts from running together, so a contains
            // check cannot match across two views.
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
