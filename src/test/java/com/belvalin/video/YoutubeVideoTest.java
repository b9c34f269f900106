/*
 * Plays the Videos tab's YouTube card by acting as its iframe page. The tests reach the
 * IFramePlayer web view inside the card's player view, fetch the object registered as its
 * IFrameBridge JavaScript interface and call it as the page would. They then read back the
 * javascript: URLs the app loads into the page. playYoutubeCard brings a card to state 3 with a
 * duration of 30, and each test goes on from there: pausing from the controls, scrolling away
 * while in state 3 or 4, or the page reporting an error.
 */
package com.belvalin.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.vh.recycler.news.video.player.VideoPlayerBase;
import com.belvalin.adapters.vh.recycler.news.video.player.YoutubePlayerManager;
import com.belvalin.adapters.vh.recycler.news.video.youtube.YoutubeVideoHolder;
import com.belvalin.library.video.iframe.IFramePlayer;
import com.belvalin.library.video.iframe.youtube.IFramePlayerView;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;
import com.belvalin.widgets.MiniPlayerViewContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StubServer;

/**
 * YouTube cards play in the shared iframe player (its page's bridge calls stand for the page,
 * whose script Robolectric does not run); scrolled away while playing, the video goes on in the
 * mini player, whose tap opens the video's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubeVideoTest {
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

    /** Taps the YouTube card of the Videos tab; its player page reports ready, then playing. */
    private static YoutubeVideoHolder playYoutubeCard(MainActivity main) {
        // The helper switches to the Videos tab itself, so callers only open MainActivity first.
        VideoFixture.tapBottomTab(main, 1);
        YoutubeVideoHolder card = VideoFixture.scrollTo(VideoFixture.visibleList(main), YoutubeVideoHolder.class);
        card.itemView.findViewById(R.id.video_loading_view).performClick();
        AppHarness.runFor(200);
        // page(card) needs the player view already in the card's container, hence the 200 ms run
        // after the tap before the bridge is reached.
        IFramePlayer.Bridge bridge = bridge(page(card));
        bridge.sendReady();
        AppHarness.runFor(200);
        // The app loads the card's video only after ready; the expected call names the id
        // yt-demo-2 from the server data.
        assertEquals("javascript:loadVideo('yt-demo-2', 0)", shadowOf(page(card)).getLastLoadedUrl());
        // State 3 followed by a duration passed as the string "30" completes the start that the
        // tests build on.
        bridge.sendStateChange(3);
        bridge.sendDuration("30");
        AppHarness.runFor(200);
        return card;
    }

    /**
     * The player view is the container's first child and the page is the player view's first
     * child, so both helpers work only while the card hosts the player.
     */
    private static IFramePlayerView playerView(YoutubeVideoHolder card) {
        return (IFramePlayerView) ((ViewGroup) card.itemView.findViewById(R.id.container)).getChildAt(0);
    }

    private static IFramePlayer page(YoutubeVideoHolder card) {
        return (IFramePlayer) playerView(card).getChildAt(0);
    }

    private static IFramePlayer.Bridge bridge(IFramePlayer page) {
        // Robolectric's WebView shadow keeps JavaScript interfaces by name, which lets the test
        // fetch the app's own bridge object and cast it.
        return (IFramePlayer.Bridge) shadowOf(page).getJavascriptInterface("IFrameBridge");
    }

    @Test
    public void youtubeCardPlaysInTheIframePlayer() {
        MainActivity main = VideoFixture.openMain();
        YoutubeVideoHolder card = playYoutubeCard(main);
        IFramePlayer page = page(card);

        // the page was loaded; once ready it was told to load the card's video
        assertEquals("http://www.youtube.com", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(3, YoutubePlayerManager.getInstance().getPlayerState());
        assertSame(card, YoutubePlayerManager.getInstance().getHolder());
        // The card's title stays hidden while its player is up and shows again once the cover
        // returns.
        assertEquals(View.GONE, card.titleView.getVisibility());

        // the controls' play button pauses: the page is told so
        playerView(card).findViewById(R.id.play_button).performClick();
        AppHarness.runFor(200);
        assertEquals("javascript:pauseVideo()", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void scrolledAwayWhilePlayingTheVideoGoesOnInTheMiniPlayerWhoseTapOpensTheDetail() {
        MainActivity main = VideoFixture.openMain();
        YoutubeVideoHolder card = playYoutubeCard(main);
        IFramePlayerView playerView = playerView(card);
        IFramePlayer page = page(card);

        // Scrolling back to position 0 takes the YouTube card off screen; while it is in state 3
        // the player view moves into a MiniPlayerViewContainer under main.rootLayout.
        VideoFixture.visibleList(main).scrollToPosition(0);
        AppHarness.runFor(500);
        MiniPlayerViewContainer mini = VideoFixture.find(main.rootLayout, MiniPlayerViewContainer.class);
        assertNotNull(mini);
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertSame(mini, playerView.getParent());
        assertEquals("javascript:playVideo()", shadowOf(page).getLastLoadedUrl());

        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart that move 2 pixels across and 1 down count as a tap. The
        // mini player answers by starting VideoDetailActivity with from_mini_video set to true and
        // hiding itself.
        mini.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        mini.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 52, 51, 0));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("from_mini_video", false));
        assertEquals(View.GONE, mini.getVisibility());

        // the detail screen shows the video, and the player moves into it
        VideoDetailActivity screen = Robolectric.buildActivity(VideoDetailActivity.class, detail).setup().get();
        AppHarness.runFor(500);
        // texts puts each text shown on the screen in brackets, and the first of them must be the
        // card's title.
        assertTrue(AppHarness.texts(screen.getWindow().getDecorView()).startsWith("[" + card.getNewsItem().title + "]"));
        // The player view now has the detail window's decor view as its root, so the same view
        // object has moved into the new screen.
        assertSame(screen.getWindow().getDecorView(), playerView.getRootView());
    }

    @Test
    public void scrolledAwayWhilePausedTheVideoStaysPausedUnderItsCover() {
        MainActivity main = VideoFixture.openMain();
        YoutubeVideoHolder card = playYoutubeCard(main);
        // State 4 replaces 3 before the scroll, so the scroll-away path below finds the card in a
        // state other than 3.
        bridge(page(card)).sendStateChange(4);
        AppHarness.runFor(200);
        IFramePlayer page = page(card);
        IFramePlayerView playerView = playerView(card);

        VideoFixture.visibleList(main).scrollToPosition(0);
        AppHarness.runFor(500);
        // In this state, scrolling away pauses the page, makes no mini player and shows the card's
        // title again.
        assertEquals("javascript:pauseVideo()", shadowOf(page).getLastLoadedUrl());
        assertEquals(null, VideoFixture.find(main.rootLayout, MiniPlayerViewContainer.class));
        assertEquals(View.VISIBLE, card.titleView.getVisibility());
    }

    @Test
    public void videoThePageCannotPlayGivesTheCardBackItsCover() {
        MainActivity main = VideoFixture.openMain();
        YoutubeVideoHolder card = playYoutubeCard(main);
        // the page reports the video not found
        bridge(page(card)).sendError(2);
        // After the error, the card shows the video_error_tips toast, the manager drops its holder
        // and the container is emptied.
        AppHarness.runFor(200);

        assertEquals("[" + main.getString(R.string.video_error_tips) + "] ", VideoFixture.latestToast());
        assertEquals(null, YoutubePlayerManager.getInstance().getHolder());
        assertEquals(0, ((ViewGroup) card.itemView.findViewById(R.id.container)).getChildCount());
        assertEquals(View.VISIBLE, card.titleView.getVisibility());
    }
}
