package com.belvalin.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.adapters.vh.recycler.news.video.download.VideoProxyCache;
import com.belvalin.adapters.vh.recycler.news.video.holder2.ListVideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.player.VideoPlayerBase;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.parse.news.NewsItemParser;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import backend.StubServer;

/**
 * Sharing a video card whose video is not on the phone yet: the video is downloaded first, with
 * its progress on the card, then shared as a file.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer("src/test/resources/server-data", "");
        VideoFixture.register("en");
        // the caching proxy lives as long as the process; here it must use this test's cache folder
        ReflectionHelpers.setStaticField(VideoProxyCache.class, "proxy", null);
        // Android runs the downloader's service when the app binds to it
        Application app = RuntimeEnvironment.getApplication();
        bindable(app, FileDownloadService.SharedMainProcessService.class);
        bindable(app, FileDownloadService.SeparateProcessService.class);
        // WhatsApp is on the phone
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        whatsapp.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
    }

    private static void bindable(Application app, Class<? extends Service> kind) {
        Intent intent = new Intent(app, kind);
        Service service = Robolectric.buildService(kind, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, kind), service.onBind(intent));
    }

    @After
    public void tearDown() {
        VideoPlayerBase.releaseAll();
        server.stop();
    }

    @Test
    public void shareDownloadsTheVideoThenSharesTheFile() throws Exception {
        MainActivity main = VideoFixture.openMain();
        VideoFixture.tapBottomTab(main, 1);
        RecyclerView list = VideoFixture.visibleList(main);
        ListVideoViewHolder card = null;
        for (int position = 0; position < list.getAdapter().getItemCount() && card == null; position++) {
            list.scrollToPosition(position);
            AppHarness.runFor(100);
            ListVideoViewHolder found = VideoFixture.holder(list, ListVideoViewHolder.class);
            if (found != null && "fb".equals(found.getNewsItem().getSource())) card = found;
        }
        String video = NewsItemParser.getVideoUrl(card.getNewsItem());
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.video_download_start).getVisibility());

        card.itemView.findViewById(R.id.news_action_share).performClick();
        assertTrue(VideoFixture.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 15000));
        Intent share = shadowOf(main).getNextStartedActivity();
        // the whole video was downloaded into the video cache, the card's progress ring hidden
        // (its last count is the downloader's, made on another thread: not waited for here)
        File downloaded = VideoProxyCache.getProxy().getCacheFile(video);
        assertEquals(244, downloaded.length());
        assertEquals(View.GONE, card.itemView.findViewById(R.id.video_download_progress).getVisibility());
        // and shared to WhatsApp as a file
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(downloaded.getName(), stream.getLastPathSegment());
    }
}
