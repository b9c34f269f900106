package com.belvalin.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.belvalin.adapters.vh.recycler.news.video.download.VideoProxyCache;
import com.belvalin.adapters.vh.recycler.news.video.holder2.ListVideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.player.Mp4PlayerManager;
import com.belvalin.adapters.vh.recycler.news.video.player.VideoPlayerBase;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.parse.news.NewsItemParser;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import backend.StubServer;

/**
 * A video whose address expires: the app asks the server for a fresh one and plays that. A class
 * of its own, as the app's caches outlive a test in its JVM and would hand it another test's video.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpiringVideoTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // the tests' data (linked), with addresses of expiring videos that expire as the second turns
        Path data = Files.createTempDirectory("server-data");
        for (File file : new File("src/test/resources/server-data").getAbsoluteFile().listFiles()) {
            Files.createSymbolicLink(data.resolve(file.getName()), file.toPath());
        }
        Path config = data.resolve("config.json");
        String text = Files.readString(config).replace("\"expiring_seconds\": 3600", "\"expiring_seconds\": 0");
        Files.delete(config);
        Files.writeString(config, text);
        server = AppHarness.startServer(data.toString(), "");
        VideoFixture.register("en");
    }

    @After
    public void tearDown() {
        VideoPlayerBase.releaseAll();
        server.stop();
    }

    @Test
    public void anExpiredVideoPlaysFromTheFreshAddressTheServerHandsBack() {
        MainActivity main = VideoFixture.openMain();
        VideoFixture.tapBottomTab(main, 1);
        RecyclerView list = VideoFixture.visibleList(main);
        assertTrue(AppHarness.waitUntil(() -> list.getAdapter().getItemCount() > 2, 10000));
        long listed = System.currentTimeMillis() / 1000;
        assertTrue(AppHarness.waitUntil(() -> System.currentTimeMillis() / 1000 > listed, 5000));

        // the last card, the expiring video, shows with its address expired: the server hands a fresh one
        int last = list.getAdapter().getItemCount() - 2;
        list.scrollToPosition(last + 1);
        assertTrue(AppHarness.waitUntil(() -> list.findViewHolderForAdapterPosition(last) != null, 5000));
        ListVideoViewHolder card = (ListVideoViewHolder) list.findViewHolderForAdapterPosition(last);
        assertTrue(AppHarness.waitUntil(() -> Long.parseLong(NewsItemParser.getVideoUrl(card.getNewsItem())
                .replaceAll(".*expires=", "")) > listed, 10000));
        card.itemView.findViewById(R.id.video_loading_view).performClick();
        assertTrue(AppHarness.waitUntil(() -> Mp4PlayerManager.getInstance().getPlayerState() == 3, 10000));
        assertEquals(NewsItemParser.getVideoUrl(card.getNewsItem()),
                VideoProxyCache.getSourceUrl(ReflectionHelpers.getField(Mp4PlayerManager.getInstance(), "videoUrl")));
    }
}
