/*
 * Drives the app under Robolectric against a stub server and checks its analytics events through
 * Screen's counts of the logs the server received. One test checks list events from the main
 * screen, another a duration event after pause and stop, and two check events stored while offline
 * or at shutdown, which go up after the network returns. Connectivity is set on the shadow
 * ConnectivityManager and announced with a CONNECTIVITY_ACTION broadcast. The main looper is idled
 * past the random upload wait before the counts are polled.
 */
package com.belvalin.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.belvalin.ads.testing.FirstRun;
import com.belvalin.ads.testing.Screen;
import com.belvalin.log.event.EventFactory;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.testing.AppHarness;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import backend.StubServer;

/**
 * The app's own event log: events the screens log reach the server in batches (POST apps/logs);
 * the time the app was in use is reported when it goes to the background; events flushed while
 * offline wait in the database and go up once when the network returns.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own server from the test data, and tearDown stops it.
        server = AppHarness.startServer("src/test/resources/server-data", "/hi");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listEventsAreUploadedInBatches() {
        Intent main = FirstRun.toMain();
        // first_open must reach the server exactly once within five seconds, before MainActivity
        // is built.
        assertTrue(FirstRun.runUntil(() -> Screen.countLogs(server.getBaseUrl(), "type", "first_open") == 1, 5000));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // One of each rec event is enough, so further batches do not fail the test.
        boolean got = FirstRun.runUntil(() -> Screen.countLogs(server.getBaseUrl(), "type", "news_to_ui", "cate", "rec") >= 1
                && Screen.countLogs(server.getBaseUrl(), "type", "refresh", "cate", "rec") >= 1, 20000);
        // On failure the message is everything the server received, which shows which events did
        // arrive.
        assertTrue(Screen.receivedLogs(server.getBaseUrl()).toString(), got);
    }

    @Test
    public void useTimeIsReportedWhenTheAppGoesToTheBackground() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, FirstRun.toMain()).setup();
        // The condition never holds, so this only lets two seconds run; while the activity is in
        // the foreground no duration event may exist yet.
        FirstRun.runUntil(() -> false, 2000);
        assertEquals(0, Screen.countLogs(server.getBaseUrl(), "type", "duration"));
        // Pausing and stopping the activity sends the app to the background, which must give
        // exactly one duration report.
        main.pause().stop();
        assertTrue(FirstRun.runUntil(() -> Screen.countLogs(server.getBaseUrl(), "type", "duration") == 1, 5000));
        JSONArray logs = Screen.receivedLogs(server.getBaseUrl());
        for (int i = 0; i < logs.length(); i++) {
            if ("duration".equals(logs.optJSONObject(i).optString("type"))) {
                // Seconds in use, never less than ten.
                assertTrue(logs.optJSONObject(i).optLong("duration") >= 10);
            }
        }
    }

    @Test
    public void eventsFlushedOfflineGoUpOnceWhenTheNetworkReturns() {
        FirstRun.register();
        // There is no active network, so the flush cannot reach the server; after a one-second run
        // the count must still be zero.
        setNetwork(false);
        LogManager.getInstance().addLog(EventFactory.fontSizeEvent("big"));
        LogManager.getInstance().flush();
        FirstRun.runUntil(() -> false, 1000);
        assertEquals(0, Screen.countLogs(server.getBaseUrl(), "type", "font_size"));

        setNetwork(true);
        // The stored logs go up after a random wait of up to two minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        assertTrue(FirstRun.runUntil(() -> Screen.countLogs(server.getBaseUrl(), "type", "font_size", "size", "big") == 1, 5000));

        // A second drop and return of the network sends a fresh broadcast, and another 125 s are
        // idled, yet the count must stay at one: nothing stored is sent again.
        setNetwork(false);
        setNetwork(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        FirstRun.runUntil(() -> false, 1000);
        assertEquals("uploaded rows are gone", 1, Screen.countLogs(server.getBaseUrl(), "type", "font_size"));
    }

    @Test
    public void eventsWaitingForTheirDelayedUploadAreKeptAtShutdown() {
        FirstRun.register();
        // The event is queued for a delayed upload, and the manager is shut down before that delay
        // passes.
        LogManager.getInstance().logRandomDelayed(EventFactory.fontSizeEvent("small"));
        LogManager.getInstance().shutdown();

        // Dropping and restoring Wi-Fi starts the upload of stored events; the small event must
        // then arrive once.
        setNetwork(false);
        setNetwork(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        assertTrue(FirstRun.runUntil(() -> Screen.countLogs(server.getBaseUrl(), "type", "font_size", "size", "small") == 1, 5000));
    }

    /** The device's Wi-Fi comes or goes, and the system says so. */
    private static void setNetwork(boolean wifi) {
        Context app = RuntimeEnvironment.getApplication();
        // When wifi is false the active network is set to null, so the device reads as offline.
        NetworkInfo info = null;
        if (wifi) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The app hears about the change through this broadcast; changing the shadow alone would
        // not notify its receivers.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The app handles a change only three seconds (wall clock) after the one before.
        AppHarness.runFor(3100);
    }
}
