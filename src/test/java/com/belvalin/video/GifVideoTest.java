/*
 * Plays video cards under Robolectric against a local server, after registering an English user.
 * Each clip reports five seconds from the fake media player. The cards helper gives each card's
 * TextureView a surface, since no real drawing happens. A card counts as playing once its cover is
 * hidden. Tests open the Videos tab or the Funny channel and check, on Wi-Fi or mobile data, which
 * card plays by itself and which waits for a tap. tearDown releases every player before stopping
 * the server.
 */
package com.belvalin.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;

import com.belvalin.adapters.vh.recycler.news.video.holder.NewsVideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.player.VideoPlayerBase;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;
import com.dalriro.cache.VideoCacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.StubServer;

/**
 * GIF and short-video cards: the active card of a list plays on its own (on Wi-Fi) and stops when
 * another card takes its place; a tap plays a card where auto-play is off.
 */
@RunWith(RobolectricTestRunner.class)
public class GifVideoTest {
    /**
     * Serves the shared data with no language prefix.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The empty prefix points the app at the server's root paths.
        server = AppHarness.startServer("src/test/resources/server-data", "");
        VideoFixture.register("en");
        // the device's decoder: every clip lasts five seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @After
    public void tearDown() {
        // Players are released first so none keeps fetching from the server as it stops.
        VideoPlayerBase.releaseAll();
        server.stop();
    }

    /** The cards on screen; their texture views get a surface, as drawing them gives one. */
    private static List<NewsVideoViewHolder> cards(RecyclerView list) {
        // Only children currently laid out are visited, so cards scrolled off the screen are not
        // included.
        List<NewsVideoViewHolder> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof NewsVideoViewHolder) {
                cards.add((NewsVideoViewHolder) holder);
                TextureView texture = (TextureView) holder.itemView.findViewById(R.id.texture_view);
                // The tag marks a texture that already has a surface, so repeated calls do not
                // hand it a second one.
                if (texture.getTag() == null) {
                    texture.setTag("surface");
                    // A 320×180 surface stands in for the one drawing would have given.
                    texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 180);
                }
            }
        }
        return cards;
    }

    private static boolean playing(NewsVideoViewHolder card) {
        // The cover hides when playback starts and shows again when it stops.
        return card.itemView.findViewById(R.id.cover).getVisibility() != View.VISIBLE;
    }

    private static RecyclerView openFunnyChannel(MainActivity main) {
        ViewPager pager = VideoFixture.find(main.getWindow().getDecorView(), ViewPager.class);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // contentEquals compares the CharSequence title; setCurrentItem with false switches at
            // once, without animation.
            if ("Funny".contentEquals(pager.getAdapter().getPageTitle(i))) pager.setCurrentItem(i, false);
        }
        // 1500 ms of looper time lets the channel's list load before it is read.
        AppHarness.runFor(1500);
        return VideoFixture.visibleList(main);
    }

    @Test
    public void videosTabCardPlaysOnATapAndStopsWhenScrolledAway() throws Exception {
        MainActivity main = VideoFixture.openMain();
        VideoFixture.tapBottomTab(main, 1);
        RecyclerView list = VideoFixture.visibleList(main);
        NewsVideoViewHolder first = cards(list).get(0);
        // The Videos tab does not play by itself, so the first card is started by a tap on its
        // cover.
        first.itemView.findViewById(R.id.cover).performClick();
        assertTrue(VideoFixture.runUntil(() -> playing(first), 10000));
        // the clip was fetched once into the video cache
        File cached = VideoCacheManager.getInstance(main).getCachedFile(server.getBaseUrl() + "/static/clip.mp4");
        assertNotNull(cached);
        assertTrue(cached.exists());

        // scrolled up, the next card is the active one: it plays, the first stops
        list.smoothScrollBy(0, first.itemView.getHeight());
        AppHarness.runFor(1000);
        NewsVideoViewHolder next = cards(list).get(0);
        // Compares identity: the card now first on screen must be a different holder.
        assertTrue(next != first);
        assertTrue(VideoFixture.runUntil(() -> playing(next), 10000));
        assertFalse(playing(first));
    }

    @Test
    public void funnyFeedPlaysItsActiveCardOnWifi() throws Exception {
        MainActivity main = VideoFixture.openMain();
        RecyclerView list = openFunnyChannel(main);
        List<NewsVideoViewHolder> cards = cards(list);
        assertTrue(VideoFixture.runUntil(() -> playing(cards.get(0)), 10000));
        // Only the active card plays; the one below it stays covered.
        assertFalse(playing(cards.get(1)));
    }

    @Test
    public void onMobileDataTheFunnyFeedWaitsForATap() throws Exception {
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set by hand as well, so the app sees mobile data and not Wi-Fi.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        VideoFixture.setNetwork(mobile);
        MainActivity main = VideoFixture.openMain();
        RecyclerView list = openFunnyChannel(main);
        NewsVideoViewHolder first = cards(list).get(0);
        // One second, long enough for auto-play to have started had it been allowed.
        AppHarness.runFor(1000);
        assertFalse(playing(first));

        // On mobile data only a tap starts the card.
        first.itemView.findViewById(R.id.cover).performClick();
        assertTrue(VideoFixture.runUntil(() -> playing(first), 10000));
    }
}
