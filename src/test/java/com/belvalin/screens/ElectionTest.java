package com.belvalin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvalin.beans.ChannelItem;
import com.belvalin.dialog.election.ElectionShareDialog;
import com.belvalin.mvp.ui.main.adapter.ChannelPagerAdapter;
import com.belvalin.res.R;
import com.belvalin.session.UserSession;
import com.belvalin.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import backend.StubServer;

/** The election header of the "up-elections" channel: support per party, a vote, and sharing the result. */
@RunWith(RobolectricTestRunner.class)
public class ElectionTest {
    private StubServer server;
    private Activity host;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = Screens.registered("en");
    }

    @After
    public void tearDown() {
        Screens.closeAll();
        if (server != null) server.stop();
    }

    /** The channel page as the main screen's pager makes it for the elections channel. */
    private View openChannel() {
        host = Screens.open(Activity.class, null);
        FrameLayout root = new FrameLayout(host);
        root.setId(R.id.main_fragment_container);
        host.setContentView(root);
        ChannelPagerAdapter pages = new ChannelPagerAdapter(host.getFragmentManager());
        ChannelItem channel = new ChannelItem();
        channel.category = "up-elections";
        channel.name = "Elections";
        pages.setChannels(Collections.singletonList(channel));
        Fragment page = pages.getItem(0);
        host.getFragmentManager().beginTransaction().add(root.getId(), page).commitNow();
        list = findList(page.getView());
        assertTrue(Screens.await(() -> header() != null && AppHarness.texts(header()).contains("Hill Party"), 20000));
        return header();
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private View header() {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        // position 0 is the list's pull-to-refresh header
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        return holder == null || holder.itemView.findViewById(R.id.vote_layout) == null ? null : holder.itemView;
    }

    @Test
    public void headerShowsEachPartysSupport() {
        String shown = AppHarness.texts(openChannel());
        assertTrue(shown, shown.contains("[48.0%] [32.0%] [20.0%]"));
        assertTrue(shown, shown.contains("[Sun Party]") && shown.contains("[River Party]"));
    }

    @Test
    public void voteIsCountedAndTheResultOffered() throws Exception {
        View header = openChannel();
        ViewGroup votes = header.findViewById(R.id.vote_layout);
        votes.getChildAt(1).findViewById(R.id.vote_btn).performClick();
        assertTrue(Screens.lastToast().endsWith("River Party"));
        assertTrue(Screens.await(() -> ShadowDialog.getLatestDialog() instanceof ElectionShareDialog, 20000));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        String answer = Screens.get(server.getBaseUrl() + "/v1/apps/up_election/", UserSession.getInstance().getUser().token);
        assertTrue(answer, answer.contains("\"voted\":\"River Party\""));
        assertTrue(answer, answer.contains("\"support\":32.3"));
        assertEquals(View.VISIBLE, header().findViewById(R.id.voted_tv).getVisibility());
        assertEquals(View.GONE, ((ViewGroup) header().findViewById(R.id.vote_layout)).getChildAt(0)
                .findViewById(R.id.vote_btn).getVisibility());
    }

    @Test
    public void resultSharedToWhatsAppAsAnImage() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        whatsapp.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        View header = openChannel();
        header.findViewById(R.id.whatsapp_vote_share_btn).performClick();
        AppHarness.runFor(100);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getExtras().get(Intent.EXTRA_STREAM) != null);
    }
}
