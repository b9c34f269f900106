/*
 * Drives the main screen's Videos tab against a stub server to check Mp4 cards: playing in the
 * card, playing again from the proxy cache with no network, moving into and out of full screen,
 * and back-key handling on the main and detail screens. Each test gets a fresh server and device
 * registration in setUp, opens MainActivity, taps bottom tab 1 and usually starts a card through
 * playMp4Card. The player managers are reached through getInstance() by every test, so tearDown
 * calls VideoPlayerBase.releaseAll before stopping the server.
 */
package com.belvalin.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvalin.adapters.vh.recycler.news.video.download.VideoProxyCache;
import com.belvalin.adapters.vh.recycler.news.video.exoplayer.Mp4ExoPlayerView;
import com.belvalin.adapters.vh.recycler.news.video.holder2.ListVideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.player.Mp4PlayerManager;
import com.belvalin.adapters.vh.recycler.news.video.player.VideoPlayerBase;
import com.belvalin.adapters.vh.recycler.news.video.player.YoutubePlayerManager;
import com.belvalin.adapters.vh.recycler.news.video.youtube.YoutubeVideoHolder;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.parse.news.NewsItemParser;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StubServer;

/**
 * Mp4 video cards in the lists: tap to play through the caching proxy and the player, and play
 * again from the cache without a network.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer("src/test/resources/server-data", "");
        // Registration has to finish before MainActivity opens; register throws an AssertionError
        // if no answer comes within 20 seconds.
        VideoFixture.register("en");
    }

    @After
    public void tearDown() {
        VideoPlayerBase.releaseAll();
        server.stop();
    }

    /**
     * Scrolls the visible list until the first ListVideoViewHolder is laid out, taps its loading
     * view and waits up to ten seconds for the Mp4 manager to report state 3, returning the card
     * whose container then hosts the player. If the list holds no such card, scrollTo fails the
     * test with an AssertionError.
     */
    private static ListVideoViewHolder playMp4Card(MainActivity main) {
        RecyclerView list = VideoFixture.visibleList(main);
        ListVideoViewHolder card = VideoFixture.scrollTo(list, ListVideoViewHolder.class);
        // The tap goes to the loading view inside the card; a tap on itemView itself starts
        // VideoDetailActivity instead, as the detail test below relies on.
        card.itemView.findViewById(R.id.video_loading_view).performClick();
        assertTrue(AppHarness.waitUntil(() -> Mp4PlayerManager.getInstance().getPlayerState() == 3, 10000));
        return card;
    }

    @Test
    public void tapOnMp4CardPlaysItInTheCard() {
        MainActivity main = VideoFixture.openMain();
        VideoFixture.tapBottomTab(main, 1);
        ListVideoViewHolder card = playMp4Card(main);
        AppHarness.runFor(1000);

        ViewGroup container = (ViewGroup) card.itemView.findViewById(R.id.container);
        // Once playing, the container holds exactly one child, and that child is the
        // Mp4ExoPlayerView.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof Mp4ExoPlayerView);
        // assertSame checks identity: the manager's holder must be this very card object.
        assertSame(card, Mp4PlayerManager.getInstance().getHolder());
        // While playing, the card's own duration label is hidden; the player's duration view
        // inside the container shows the length instead.
        assertEquals(View.GONE, card.itemView.findViewById(R.id.video_duration_tv).getVisibility());
        // the player read the clip's header through the proxy: five seconds
        assertEquals("00:05", ((TextView) container.findViewById(R.id.video_duration)).getText().toString());
        // The cache is asked about the source URL taken from the news item, and the wait lets the
        // proxy finish writing after playback has already begun.
        String source = NewsItemParser.getVideoUrl(card.getNewsItem());
        assertTrue(AppHarness.waitUntil(() -> VideoProxyCache.getProxy().isCached(source), 5000));
    }

    @Test
    public void withoutNetworkOnlyACachedVideoPlays() {
        MainActivity main = VideoFixture.openMain();
        VideoFixture.tapBottomTab(main, 1);
        ListVideoViewHolder card = playMp4Card(main);
        // the clip plays to its end, and the card shows its cover again
        AppHarness.runFor(6000);
        // The clip lasts five seconds, so 6000 ms of looper time lets it reach its end with a
        // second to spare; the manager then has no holder.
        assertEquals(null, Mp4PlayerManager.getInstance().getHolder());
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.video_duration_tv).getVisibility());

        // Null means no active network: setNetwork marks both WIFI and MOBILE as DISCONNECTED and
        // broadcasts CONNECTIVITY_ACTION, so the app hears of it before the next tap.
        VideoFixture.setNetwork(null);
        // The same card and source URL, already in the proxy cache from the first play, must reach
        // state 3 again with no network.
        card.itemView.findViewById(R.id.video_loading_view).performClick();
        assertTrue(AppHarness.waitUntil(() -> Mp4PlayerManager.getInstance().getPlayerState() == 3, 10000));
        assertSame(card, Mp4PlayerManager.getInstance().getHolder());

        // a video never played is not in the cache: the user is told there is no network
        YoutubeVideoHolder youtube = VideoFixture.scrollTo(VideoFixture.visibleList(main), YoutubeVideoHolder.class);
        youtube.itemView.findViewById(R.id.video_loading_view).performClick();
        AppHarness.runFor(200);
        // The expected text is the no_network string in the bracketed form that AppHarness.texts
        // returns for the toast's view.
        assertEquals("[" + main.getString(R.string.no_network) + "] ", VideoFixture.latestToast());
        // The refused tap left the YouTube manager with no holder.
        assertEquals(null, YoutubePlayerManager.getInstance().getHolder());
    }

    @Test
    public void fullScreenButtonMovesThePlayerOverTheScreenAndBack() {
        MainActivity main = VideoFixture.openMain();
        VideoFixture.tapBottomTab(main, 1);
        ListVideoViewHolder card = playMp4Card(main);
        ViewGroup container = (ViewGroup) card.itemView.findViewById(R.id.container);
        View player = container.getChildAt(0);

        // The full-screen button belongs to the player view, so it is found from player rather
        // than from the card.
        player.findViewById(R.id.fullscreen_button).performClick();
        AppHarness.runFor(500);
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        // In full screen the player sits inside one extra wrapper whose parent is the activity's
        // content view, which is why its grandparent is compared.
        assertSame(content, ((View) player.getParent()).getParent());
        assertEquals(0, container.getChildCount());
        // a wide video turns the screen
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        // FLAG_FULLSCREEN is a single bit of the window flags; the mask tests that bit alone.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // The same button toggles back: the player returns straight into the container, portrait
        // is requested, the flag is cleared and the state is still 3, so the round trip does not
        // stop playback.
        player.findViewById(R.id.fullscreen_button).performClick();
        AppHarness.runFor(500);
        assertSame(container, player.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(3, Mp4PlayerManager.getInstance().getPlayerState());
    }

    @Test
    public void backOnTheMainScreenLeavesFullScreenFirstThenQuitsOnASecondPress() {
        MainActivity main = VideoFixture.openMain();
        VideoFixture.tapBottomTab(main, 1);
        ListVideoViewHolder card = playMp4Card(main);
        ViewGroup container = (ViewGroup) card.itemView.findViewById(R.id.container);
        View player = container.getChildAt(0);
        player.findViewById(R.id.fullscreen_button).performClick();
        // Here the move is waited for rather than timed: the parent differs from the container as
        // soon as the player has left it.
        assertTrue(AppHarness.waitUntil(() -> player.getParent() != container, 5000));

        // the first back leaves full screen for the list; then two backs quit
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown is called directly, and the same synthesised ACTION_DOWN back event is reused
        // for all three presses.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(AppHarness.waitUntil(() -> player.getParent() == container, 5000));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertFalse(main.isFinishing());
        // Back from the list does not finish on its own; only the third press overall makes
        // isFinishing true.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnTheVideoDetailLeavesFullScreenFirstThenTheScreen() {
        MainActivity main = VideoFixture.openMain();
        VideoFixture.tapBottomTab(main, 1);
        ListVideoViewHolder card = VideoFixture.scrollTo(VideoFixture.visibleList(main), ListVideoViewHolder.class);
        card.itemView.performClick();
        AppHarness.runFor(200);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), open.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds the detail activity from
        // it by hand.
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, open).setup().get();
        // the detail plays the video at once
        assertTrue(AppHarness.waitUntil(() -> Mp4PlayerManager.getInstance().getPlayerState() == 3, 10000));
        // The player is reached through the manager's current holder, whichever screen that holder
        // lives on.
        View player = Mp4PlayerManager.getInstance().getHolder().itemView.findViewById(R.id.container);
        ((ViewGroup) player).getChildAt(0).findViewById(R.id.fullscreen_button).performClick();
        AppHarness.runFor(500);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());

        // The detail screen is driven through onBackPressed: the first call only leaves full
        // screen and restores portrait, and the second finishes the screen.
        detail.onBackPressed();
        AppHarness.runFor(200);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
        assertFalse(detail.isFinishing());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }
}
