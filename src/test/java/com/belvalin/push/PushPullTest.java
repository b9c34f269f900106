package com.belvalin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belvalin.mvp.ui.push.PushConfig;
import com.belvalin.quickread.QuickReadNotifier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.StubServer;

/**
 * The background pull of pushes: scheduled when the app (re)starts its quick-read and sync work,
 * it asks the server for efficient, latency and comment pushes; efficient ones are shown 10 s
 * apart, latency ones stored and shown when the network goes, replies become notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class PushPullTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = PushDevice.start();
    }

    @After
    public void tearDown() {
        PushDevice.stop(server);
    }

    /** The pull as a later start of the app schedules it (the first start only marks it due). */
    static void pull() {
        PushConfig.getInstance().markNeedPull();
        QuickReadNotifier.refreshNotification();
    }

    @Test
    public void pulledPushesAreShownAndLatencyOnesStoredForLater() throws Exception {
        pull();
        String[] titles = {"Sports round-up", "Markets close higher as IT shares gain",
                "Solar-powered phones reach Indian stores"};
        assertTrue(PushDevice.advanceUntil(() -> PushDevice.notificationTexts().contains(titles[2]), 300));
        List<String> shown = PushDevice.notificationTexts();
        for (String title : titles) {
            assertTrue(shown.toString(), shown.contains(title));
        }
        assertFalse(shown.contains("New satellite maps monsoon clouds"));

        // The network goes: the stored push is shown now.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(PushDevice.advanceUntil(() ->
                PushDevice.notificationTexts().contains("New satellite maps monsoon clouds"), 30));
    }

    @Test
    public void repliesToTheUsersCommentsArePulledAsNotifications() throws Exception {
        JSONObject mine = PushDevice.call(server, "POST", "/v1/articles/x/e107/comments/",
                "{\"content\":\"Good news for the markets\"}");
        String other = PushDevice.call(server, "", "POST", "/v5/users/",
                "{\"user_info\":{\"source\":\"android\",\"source_uid\":\"another-phone\"}}")
                .getJSONObject("login_info").getString("token");
        PushDevice.call(server, other, "POST", "/v1/articles/x/e107/comments/",
                "{\"content\":\"Agreed\",\"reply_to_comment_id\":\"" + mine.getString("id") + "\"}");

        pull();
        assertTrue(PushDevice.advanceUntil(() ->
                PushDevice.notificationTexts().contains("Markets close higher as IT shares gain"), 300));
        int replies = 0;
        for (android.app.Notification n : PushDevice.notifications()) {
            if (n.contentIntent != null && PushDevice.tap(n).getComponent() != null && PushDevice.tap(n)
                    .getComponent().getClassName().endsWith("NotificationCenterActivity")) {
                replies++;
            }
        }
        assertEquals(1, replies);
    }
}
