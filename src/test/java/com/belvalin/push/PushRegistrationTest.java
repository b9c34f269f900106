package com.belvalin.push;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belvalin.push.gcm.FCMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubServer;

/**
 * The push tokens: when the network comes (back) the app registers with both push services and
 * binds their tokens to the user on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = PushDevice.start();
    }

    @After
    public void tearDown() {
        PushDevice.stop(server);
    }

    /** How many push tokens the server holds for this user (the probe binding made here aside). */
    private int bound() throws Exception {
        return PushDevice.call(server, "POST", "/v1/users/mine/binding/probe/",
                "{\"user_info\":{\"id\":\"probe\"}}").getInt("bound") - 1;
    }

    @Test
    public void tokensAreBoundWhenTheNetworkComesAndWhenFirebaseRenewsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The network comes: the app registers with the push services (Xiaomi answers with its
        // token; Firebase's needs Play services, which this device lacks).
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(PushDevice.advanceUntil(() -> bound() == 1, 60));

        // Firebase hands the app a new token.
        Robolectric.buildService(FCMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "fcm-1"))
                .create().startCommand(0, 1);
        assertTrue(PushDevice.advanceUntil(() -> bound() == 2, 60));
    }
}
