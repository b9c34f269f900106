/*
 * Checks how the Videos tab fetches video data ahead into the proxy cache. One test follows the
 * cache as the list loads and then as the YouTube card becomes the active card. Two more fake a 4G
 * mobile connection that differs only in operator name: on one operator videos are fetched ahead
 * and counted in a shared preferences file, while on the other nothing is fetched. Each test gets
 * its own stub server and registration, and tearDown releases players before stopping the server.
 */
package com.belvalin.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;

import com.belvalin.adapters.vh.recycler.news.video.download.VideoProxyCache;
import com.belvalin.adapters.vh.recycler.news.video.player.VideoPlayerBase;
import com.belvalin.adapters.vh.recycler.news.video.youtube.YoutubeVideoHolder;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import backend.StubServer;

/**
 * The Videos tab: its list of videos, and the start of the videos next to the active card fetched
 * ahead into the video cache.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer("src/test/resources/server-data", "");
        VideoFixture.register("en");
    }

    @After
    public void tearDown() {
        VideoPlayerBase.releaseAll();
        server.stop();
    }

    @Test
    public void activeCardPreloadsItsNeighbours() throws Exception {
        MainActivity main = VideoFixture.openMain();
        VideoFixture.tapBottomTab(main, 1);
        RecyclerView list = VideoFixture.visibleList(main);
        // the first videos of the list are fetched ahead when it loads
        assertTrue(VideoFixture.runUntil(() -> VideoProxyCache.getProxy().isCached(server.getBaseUrl() + "/static/clip.mp4"), 10000));
        String neighbourVideo = server.getBaseUrl() + "/static/chai.mp4";
        // chai.mp4 must still be missing here, because it is fetched only once the card before it
        // is active.
        assertFalse(VideoProxyCache.getProxy().isCached(neighbourVideo));

        // once the YouTube card is the one on screen, the video after it is fetched ahead
        YoutubeVideoHolder active = VideoFixture.scrollTo(list, YoutubeVideoHolder.class);
        // scrollTo may stop with the card only partly laid out; scrolling to its own adapter
        // position brings the card itself into place before the wait.
        list.scrollToPosition(active.getAdapterPosition());
        AppHarness.runFor(300);
        assertTrue(VideoFixture.runUntil(() -> VideoProxyCache.getProxy().isCached(neighbourVideo), 10000));
    }

    /** A 4G network of the given operator. */
    private static void onMobile(String operator) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The two mobile tests below differ only in this operator name; the network they get is
        // otherwise the same.
        shadowOf(telephony).setNetworkOperatorName(operator);
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so the name is written by reflection as MOBILE.
        ReflectionHelpers.setField(lte, "mTypeName", "MOBILE");
        // setNetwork makes this the active network, marks WIFI disconnected and broadcasts the
        // change, all before MainActivity opens.
        VideoFixture.setNetwork(lte);
    }

    @Test
    public void onJio4gVideosAreFetchedAheadAndCountedAgainstTheDailyCap() throws Exception {
        onMobile("Jio 4G");
        MainActivity main = VideoFixture.openMain();
        VideoFixture.tapBottomTab(main, 1);
        assertTrue(VideoFixture.runUntil(() -> VideoProxyCache.getProxy().isCached(server.getBaseUrl() + "/static/clip.mp4"), 10000));
        SharedPreferences counts = main.getSharedPreferences("video_jio_pref", Context.MODE_PRIVATE);
        // video_jio_pref must hold exactly one entry, whose Integer value is at least 1 after the
        // fetch; its key is not checked.
        assertEquals(1, counts.getAll().size());
        assertTrue((Integer) counts.getAll().values().iterator().next() >= 1);
    }

    @Test
    public void onOtherMobileNetworksNothingIsFetchedAhead() throws Exception {
        onMobile("Airtel 4G");
        MainActivity main = VideoFixture.openMain();
        VideoFixture.tapBottomTab(main, 1);
        // With nothing to wait for, the looper runs a fixed 2000 ms, and then clip.mp4 must still
        // be missing from the cache.
        AppHarness.runFor(2000);
        assertFalse(VideoProxyCache.getProxy().isCached(server.getBaseUrl() + "/static/clip.mp4"));
    }
}
