/*
 * Drives the image, GIF and video detail screens the way the main screen opens them. Each test
 * starts from a newly registered English device against the test server, builds the main screen
 * and opens a list item through the detail presenter's jump. It then checks that the started
 * intent names the expected screen before building that screen from it. Sharing works by
 * installing a package that takes sends. Playback works by feeding Robolectric's media player and
 * texture surface by hand.
 */
package com.belvalin.mvp.ui.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;

import com.belvalin.adapters.vh.recycler.news.video.base.VideoViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.parse.news.NewsItemParser;
import com.belvalin.res.R;

import com.belvalin.mvp.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import backend.StubServer;

/** The image-item, GIF-item and video-item detail screens. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    /**
     * Created in setUp and stopped in tearDown for every test, so no test sees another's server
     * state.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Clears the FileProvider path cache, starts the server on the test data and registers an
        // English device; a failed registration throws here, before the test body runs.
        server = DetailFixture.startRegistered();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Asserts that the intent the list would start targets the given screen class, so a wrong
     * route fails with a clear message, then builds the screen through setup and runs the looper
     * for 3000 ms with a condition that never holds, letting loads and delayed tasks finish.
     */
    private <T extends Activity> T open(Class<T> screen, String category, String id) {
        MainActivity main = DetailFixture.main();
        Intent intent = DetailFixture.openIntent(main, DetailFixture.item(category, id));
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        DetailFixture.waitFor(() -> false, 3000);
        return activity;
    }

    @Test
    public void imageItemShowsItsCardAndSharesIt() {
        // The share is expected to go to this package, so it is installed with send filters for
        // text and images before the screen opens.
        DetailFixture.installSharingApp("com.whatsapp");
        ImageDetailActivity activity = open(ImageDetailActivity.class, "jokes", "e110");
        String screen = DetailFixture.texts(activity.headerView);
        assertTrue(screen, screen.contains("[Sunset over the Arabian Sea]") && screen.contains("[Related news]"));
        assertTrue(activity.headerView.findViewById(R.id.news_imageview).isShown());
        // The share card is drawn from this loaded image, so its cached copy is swapped to
        // ARGB_8888 before the tap.
        DetailFixture.keepShownImageAsArgb(server.getBaseUrl() + "/static/img-orange.png");
        activity.headerView.findViewById(R.id.image_triangle_layout).performClick();
        final Intent[] share = new Intent[1];
        assertTrue(DetailFixture.waitFor(() -> (share[0] = DetailFixture.nextStarted()) != null, 20000));
        assertEquals("com.whatsapp", share[0].getPackage());
        assertTrue(share[0].hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void gifItemPlaysItsClipInTheHeader() {
        // Every media source reports a 1000 ms duration and no preparation delay, so the player
        // can prepare without a real clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        GifDetailActivity activity = open(GifDetailActivity.class, "jokes", "e106");
        assertTrue(DetailFixture.texts(activity.headerView).contains("[Cat versus the cucumber]"));
        View cover = activity.headerView.findViewById(R.id.cover);
        TextureView texture = (TextureView) activity.headerView.findViewById(R.id.texture_view);
        // Robolectric creates no surface for the TextureView, so after the tap the test hands the
        // listener one of 320 by 180; the cover turning INVISIBLE is what the test takes as
        // playback having started.
        cover.performClick();
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        assertTrue(DetailFixture.waitFor(() -> cover.getVisibility() == View.INVISIBLE, 20000));
    }

    @Test
    public void videoItemLoadsItsPlayer() {
        // Kept in a variable because the video URL checked below is derived from it.
        NewsItem item = DetailFixture.item("video", "e109");
        MainActivity main = DetailFixture.main();
        Intent intent = DetailFixture.openIntent(main, item);
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        String url = NewsItemParser.getVideoUrl(item);
        assertTrue(url, url.contains("/static/clip.mp4"));
        // videoHolder and videoUrl are private fields read by reflection, so renaming either
        // breaks this test.
        VideoViewHolder holder = ReflectionHelpers.getField(activity, "videoHolder");
        // The player plays the clip through the local video cache.
        String played = ReflectionHelpers.getField(holder, "videoUrl");
        // The clip URL appears inside the played URL in Uri.encode form, where each slash becomes
        // %2F, so the raw URL is not a substring of it.
        assertTrue(played, played.contains(Uri.encode(url)));
        assertTrue(holder.getPlayerManager().isSameUrl(played));
        assertTrue(DetailFixture.waitFor(() -> DetailFixture.texts(activity.getWindow().getDecorView())
                .contains("[Highlights: the last over]"), 10000));
    }
}
