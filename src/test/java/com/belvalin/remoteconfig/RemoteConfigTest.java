/*
 * Sets remote-config values, runs the first registration through FirstRun and waits until the app
 * has copied them into PushConfig, DynamicConfig and AdConfigManager. The values are set before
 * registering, so the fetch sees them. The configs are process-wide singletons, so tearDown clears
 * every key in KEYS and puts the pull interval and the celebrate list back to 30 and an empty
 * list.
 */
package com.belvalin.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvalin.ad.config2.AdConfigManager;
import com.belvalin.ad.config2.AdPlacement;
import com.belvalin.ads.testing.FirstRun;
import com.belvalin.config.DynamicConfig;
import com.belvalin.mvp.ui.push.PushConfig;
import com.belvalin.testing.AppHarness;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import backend.StubServer;

/**
 * Remote config: the splash screen fetches it (through the Firebase stand-in) and the app applies
 * the values into its configs; the placement list overrides the built-in ad unit of its position.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * Must name every key the test sets; a key left out here would keep its remote value for later
     * tests in the same process.
     */
    private static final String[] KEYS = {"pull_news_interval", "token_expired_time", "min_cm_chars",
            "celebrate", "google_ad_id_style"};
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer("src/test/resources/server-data", "/hi");
    }

    @After
    public void tearDown() {
        for (String key : KEYS) {
            FirebaseRemoteConfig.setRemoteValue(key, null);
        }
        PushConfig.getInstance().setPullInterval(30);
        DynamicConfig.getInstance().setCelebrate(new ArrayList<String>());
        server.stop();
    }

    @Test
    public void fetchedValuesReachTheirConfigs() {
        FirebaseRemoteConfig.setRemoteValue("pull_news_interval", "45");
        FirebaseRemoteConfig.setRemoteValue("token_expired_time", "72");
        FirebaseRemoteConfig.setRemoteValue("min_cm_chars", "5");
        FirebaseRemoteConfig.setRemoteValue("celebrate", "Diwali,Holi");
        FirebaseRemoteConfig.setRemoteValue("google_ad_id_style",
                "[{\"sdk\":\"fb\",\"pos\":\"detail\",\"style\":2,\"unit_id\":\"fb-detail-7\"}]");

        // register drives the splash flow, which fetches the remote values and applies them.
        FirstRun.register();
        // Waits on the interval and the placement together; the other values are only checked once
        // both have been applied.
        assertTrue(FirstRun.runUntil(() -> PushConfig.getInstance().getPullInterval() == 45
                && AdConfigManager.getInstance().findPlacement("fb", "detail") != null, 10000));
        assertEquals(72, PushConfig.getInstance().getTokenExpiredTime());
        assertEquals(5, DynamicConfig.getInstance().getMinCmChars());
        // Compared as sets, so the order of the comma-split list does not matter.
        assertEquals(new HashSet<>(Arrays.asList("Diwali", "Holi")), new HashSet<>(DynamicConfig.getInstance().getCelebrate()));
        // The lookup uses different case from the JSON ("fb", "detail"), so it passes only if
        // findPlacement matches sdk and position regardless of case.
        AdPlacement placement = AdConfigManager.getInstance().findPlacement("FB", "Detail");
        assertEquals("fb-detail-7", placement.unitId);
        assertEquals(2, placement.style);
    }
}
