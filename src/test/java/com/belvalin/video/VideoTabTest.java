package com.belvalin.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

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
        assertFalse(VideoProxyCache.getProxy().isCached(neighbourVideo));

        // once the YouTube card is the one on screen, the video after it is fetched ahead
        YoutubeVideoHolder active = VideoFixture.scrollTo(list, YoutubeVideoHolder.class);
        list.scrollToPosition(active.getAdapterPosition());
        AppHarness.runFor(300);
        assertTrue(VideoFixture.runUntil(() -> VideoProxyCache.getProxy().isCached(neighbourVideo), 10000));
    }
}
