/*
 * Tests the interest picker and the channel editor for an English user registered against the stub
 * server. The test instance registers with EventBus in setUp and collects each RangePair posted on
 * the main thread; the editor tests read this list to see which channel range is announced.
 * tearDown unregisters it before closing the screens. chosenOnServer reads the saved categories
 * back with the user's token, so the tests check both local storage and the server.
 */
package com.belvalin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.analytics.model.RangePair;
import com.belvalin.mvp.ui.category.CategoryStorage;
import com.belvalin.mvp.ui.category.ChooseCateActivity;
import com.belvalin.mvp.ui.category.EditCateActivity;
import com.belvalin.mvp.ui.category.touch.CategoryItemTouchCallback;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.res.R;
import com.belvalin.session.UserSession;
import com.belvalin.testing.AppHarness;
import com.belvalin.utils.ChannelManager;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.StubServer;
import de.greenrobot.event.EventBus;

/** Picking interest categories after the first registration, and editing and reordering the channels. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    private StubServer server;
    /**
     * Filled by onEventMainThread; empty at the start of each test because JUnit builds a new
     * instance for each test method.
     */
    private final List<RangePair> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Screens.registered("en");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        Screens.closeAll();
        if (server != null) server.stop();
    }

    /**
     * EventBus finds this handler by its public onEventMainThread name and its argument type, so
     * the name and signature must stay as they are.
     */
    public void onEventMainThread(RangePair pair) {
        events.add(pair);
    }

    private String chosenOnServer() throws Exception {
        // Returns the raw response body, so callers match category keys such as cricket or rec as
        // quoted text.
        return Screens.get(server.getBaseUrl() + "/v1/users/mine/categories/", UserSession.getInstance().getUser().token);
    }

    @Test
    public void pickedInterestsAreSavedAndTheMainScreenFollows() throws Exception {
        ChooseCateActivity choose = Screens.open(ChooseCateActivity.class, null);
        TagFlowLayout tags = choose.findViewById(R.id.cate_tag_layout);
        // texts puts each tag's text in brackets; Cricket must come first because child 0 is the
        // one clicked.
        assertTrue(AppHarness.texts(tags), AppHarness.texts(tags).startsWith("[Cricket] "));
        View cricket = tags.getChildAt(0);
        cricket.performClick();
        assertTrue("a picked tag looks picked", cricket.isSelected());
        choose.findViewById(R.id.done_btn).performClick();
        // Waits up to 20000 for the picker to finish before reading what it started and saved.
        assertTrue(AppHarness.waitUntil(() -> choose.isFinishing(), 20000));
        Intent next = Screens.started(choose);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(chosenOnServer(), chosenOnServer().contains("\"cricket\""));
        AppHarness.runFor(100);
        // runFor lets the local save complete before CategoryStorage is read.
        assertEquals("[Cricket]", CategoryStorage.loadInterestCategories(RuntimeEnvironment.getApplication()).toString());
    }

    @Test
    public void doneWithNoTagPickedSaysSo() {
        ChooseCateActivity choose = Screens.open(ChooseCateActivity.class, null);
        choose.findViewById(R.id.done_btn).performClick();
        assertEquals(choose.getString(R.string.no_cate_choosed), Screens.lastToast());
        // With nothing picked, the screen shows the toast and stays open.
        assertTrue(!choose.isFinishing());
    }

    /**
     * Hands the activity back through the one-element array, because the return value is the grid.
     */
    private RecyclerView openEditor(EditCateActivity[] out) {
        EditCateActivity edit = Screens.open(EditCateActivity.class, null);
        out[0] = edit;
        RecyclerView grid = edit.findViewById(R.id.list_channel);
        int subscribed = ChannelManager.getInstance().getSubscribedChannels().size();
        // More than subscribed + 2 items means at least the header, every subscribed channel, a
        // second header and one other channel, which is the row clicked at subscribed + 2 below.
        assertTrue(AppHarness.waitUntil(() -> grid.getAdapter().getItemCount() > subscribed + 2, 20000));
        // Measuring and laying out at 1080 by 4000 pixels binds the rows; without it
        // findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        return grid;
    }

    @Test
    public void channelsAddedAndReorderedAreSavedOnBack() throws Exception {
        EditCateActivity[] edit = new EditCateActivity[1];
        RecyclerView grid = openEditor(edit);
        String before = AppHarness.texts(grid);
        assertTrue(before, before.startsWith("[My channels] [Edit] [For you] [Photos] [Videos]"));
        int subscribed = ChannelManager.getInstance().getSubscribedChannels().size();
        // one of the other channels joins the user's at the end
        grid.findViewHolderForAdapterPosition(subscribed + 2).itemView.performClick();
        // Gives the join time to take effect before the drag.
        AppHarness.runFor(100);
        // a drag of the third channel onto the second
        new CategoryItemTouchCallback().onMove(grid, grid.findViewHolderForAdapterPosition(3),
                grid.findViewHolderForAdapterPosition(2));
        edit[0].onBackPressed();
        // The result is not checked here; if no event came, events.get(0) below fails instead.
        AppHarness.waitUntil(() -> !events.isEmpty(), 5000);
        // Moving Videos onto Photos gives For you, Videos, Photos, and the first RangePair must
        // start at channel index 1.
        assertEquals(1, events.get(0).start);
        assertEquals("For you", ChannelManager.getInstance().getSubscribedChannels().get(0).name);
        assertEquals("Videos", ChannelManager.getInstance().getSubscribedChannels().get(1).name);
        // Exactly one channel was joined, so the subscribed count grows by one.
        assertEquals(subscribed + 1, ChannelManager.getInstance().getSubscribedChannels().size());
        // The server's list must hold rec, video and jokes in that order, with anything between
        // them.
        assertTrue(AppHarness.waitUntil(() -> chosenOnServer().matches(".*\"rec\".*\"video\".*\"jokes\".*"), 20000));
    }

    @Test
    public void tappingAChannelOpensIt() {
        EditCateActivity[] edit = new EditCateActivity[1];
        RecyclerView grid = openEditor(edit);
        // Position 3 is the third subscribed channel, list index 2, so the announced range is 2 to
        // 2 and the editor finishes.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        AppHarness.runFor(100);
        assertTrue(edit[0].isFinishing());
        assertEquals(2, events.get(0).start);
        assertEquals(2, events.get(0).end);
    }

    @Test
    public void pickerOpenedFromTheListReturnsToIt() {
        Intent fromList = new Intent(RuntimeEnvironment.getApplication(), ChooseCateActivity.class).putExtra("from_list", true);
        ChooseCateActivity choose = Screens.open(ChooseCateActivity.class, fromList);
        ((TagFlowLayout) choose.findViewById(R.id.cate_tag_layout)).getChildAt(0).performClick();
        choose.findViewById(R.id.done_btn).performClick();
        assertTrue(AppHarness.waitUntil(choose::isFinishing, 20000));
        // Opened with from_list, the picker starts no new screen and instead broadcasts its remove
        // action.
        assertEquals(null, Screens.started(choose));
        boolean told = false;
        for (Intent sent : org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The |= keeps told true once any recorded broadcast matches.
            told |= "com.belvalin.remove.cate.item".equals(sent.getAction());
        }
        assertTrue("the list hears to drop its picker card", told);
    }
}
