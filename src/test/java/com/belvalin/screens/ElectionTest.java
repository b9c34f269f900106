/*
 * Opens the main screen for a Hindi-language registered user, taps the tab of the channel whose
 * category is up-elections, and finds the election header in that channel's list. openChannel
 * stores the list it finds in the list field. header rereads position 1 on each call, so it must
 * come after openChannel and it returns the current row after a rebind. The tests check the
 * support figures, a vote with its share dialog and server record, and the outgoing intents of the
 * share buttons.
 */
package com.belvalin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.dialog.election.ElectionShareDialog;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.adapter.ChannelPagerAdapter;
import com.belvalin.res.R;
import com.belvalin.session.UserSession;
import com.belvalin.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StubServer;

/** The election header of the "up-elections" channel: support per party, a vote, and sharing the result. */
@RunWith(RobolectricTestRunner.class)
public class ElectionTest {
    private StubServer server;
    /**
     * Set by openChannel and null before it runs; header reads it.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = Screens.registered("hi");
    }

    @After
    public void tearDown() {
        Screens.closeAll();
        if (server != null) server.stop();
    }

    /** The elections channel on the main screen, its tab tapped as the user does. */
    private View openChannel() {
        MainActivity main = Screens.open(MainActivity.class, null);
        ChannelPagerAdapter pages = (ChannelPagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        // Waits until the pager has channels and the tab strip has one tab per page, so tab i
        // matches page i.
        assertTrue(Screens.await(() -> tabs.getChildCount() == pages.getCount() && pages.getCount() > 0, 20000));
        for (int i = 0; i < pages.getCount(); i++) {
            // Every page whose category matches gets its tab clicked; if several matched, the last
            // one would be selected.
            if ("up-elections".equals(pages.getChannels().get(i).category)) tabs.getChildAt(i).performClick();
        }
        // The list is searched for in the selected page's view rather than looked up by id.
        list = findList(pages.getCurrentFragment().getView());
        // Waits until the header row is bound and shows Hill Party.
        assertTrue(Screens.await(() -> header() != null && AppHarness.texts(header()).contains("Hill Party"), 20000));
        return header();
    }

    /**
     * Depth-first search that returns the first RecyclerView in child order, or null if the tree
     * has none.
     */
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
        // position 0 is the list's pull-to-refresh header
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        // Returns null until the row at position 1 is bound and contains vote_layout, so callers
        // can poll it.
        return holder == null || holder.itemView.findViewById(R.id.vote_layout) == null ? null : holder.itemView;
    }

    @Test
    public void headerShowsEachPartysSupport() {
        String shown = AppHarness.texts(openChannel());
        // Three shares in display order that add up to 100 (48.0 + 32.0 + 20.0).
        assertTrue(shown, shown.contains("[48.0%] [32.0%] [20.0%]"));
        assertTrue(shown, shown.contains("[Sun Party]") && shown.contains("[River Party]"));
    }

    @Test
    public void voteIsCountedAndTheResultOffered() throws Exception {
        View header = openChannel();
        ViewGroup votes = header.findViewById(R.id.vote_layout);
        // Child 1 of vote_layout is River Party's row, as the toast checked next confirms.
        votes.getChildAt(1).findViewById(R.id.vote_btn).performClick();
        assertTrue(Screens.lastToast().endsWith("River Party"));
        assertTrue(Screens.await(() -> ShadowDialog.getLatestDialog() instanceof ElectionShareDialog, 20000));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        String answer = Screens.get(server.getBaseUrl() + "/v1/apps/up_election/", UserSession.getInstance().getUser().token);
        assertTrue(answer, answer.contains("\"voted\":\"River Party\""));
        // River Party's support on the server moves from the 32.0 shown before the vote to 32.3.
        assertTrue(answer, answer.contains("\"support\":32.3"));
        assertEquals(View.VISIBLE, header().findViewById(R.id.voted_tv).getVisibility());
        // Once the user has voted, the voted label shows and the vote button of row 0 is hidden.
        assertEquals(View.GONE, ((ViewGroup) header().findViewById(R.id.vote_layout)).getChildAt(0)
                .findViewById(R.id.vote_btn).getVisibility());
    }

    @Test
    public void resultSharedToWhatsAppAndFacebookAsAnImage() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        whatsapp.applicationInfo.enabled = true;
        // Registers the messaging app's package, so its share button can address that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        openChannel().findViewById(R.id.whatsapp_vote_share_btn).performClick();
        // The share is sent to that package as ACTION_SEND with an image in EXTRA_STREAM.
        Intent sent = nextStarted();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getExtras().get(Intent.EXTRA_STREAM) != null);
        // without the Facebook app or a Facebook sign-in, its button opens the app's store page
        header().findViewById(R.id.fb_vote_share_btn).performClick();
        assertTrue(nextStarted().getDataString().endsWith("id=com.facebook.katana"));
    }

    private static Intent nextStarted() {
        // peek waits without taking the intent off the queue; get then takes it, so the next call
        // sees the following start.
        assertTrue(Screens.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
