/*
 * Checks the install-referrer path end to end. A broadcast carrying the referrer extra is sent to
 * this app and the looper is run. The test then reads the stored value back through
 * InstallReferrer and polls the stub server until it holds the same referrer for this device's id.
 */
package com.belvalin.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvalin.ads.testing.FirstRun;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.install.InstallReferrer;
import com.belvalin.testing.AppHarness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.StubServer;

/**
 * The install referrer: the store's INSTALL_REFERRER broadcast reaches the app's receiver, which
 * keeps the referrer and reports it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server for each test, built from the shared server-data directory.
        server = AppHarness.startServer("src/test/resources/server-data", "/hi");
    }

    @After
    public void tearDown() {
        // Later tests in this process are other installs: they come with no referrer.
        ReflectionHelpers.setStaticField(ReferrerReceiver.class, "referrer", "");
        ReflectionHelpers.setStaticField(InstallReferrer.class, "prefs", null);
        server.stop();
    }

    @Test
    public void referrerIsKeptAndReportedToTheServer() {
        final Context app = RuntimeEnvironment.getApplication();
        final String referrer = "utm_source=friend&c=diwali&pid=P1X";
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", referrer));
        // runFor gives the receiver time to store the value before it is read.
        AppHarness.runFor(100);
        assertEquals(referrer, InstallReferrer.getInstallReferrer(app));
        // The device id is URI-encoded because it goes into the query string as the did parameter.
        final String url = server.getBaseUrl() + "/v1/apps/channel/referrer/?did="
                + Uri.encode(DeviceUserStore.getInstance().getDeviceIdForUpload());
        // The upload happens asynchronously, so the server is polled until it answers with the
        // same referrer or the 10000 bound runs out.
        assertTrue("the server holds the device's referrer",
                FirstRun.runUntil(() -> referrer.equals(get(url).optString("referrer")), 10000));
    }

    /**
     * Wraps any request or JSON failure in an AssertionError, so it fails the test and can be
     * called from the runUntil lambda, which cannot throw checked exceptions.
     */
    private static JSONObject get(String url) {
        try {
            return new JSONObject(AppHarness.http("GET", url, null, null));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
