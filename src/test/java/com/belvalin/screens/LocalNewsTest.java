/*
 * Covers local news: the city picker, the Local channel page, and the weather in its header. The
 * picker finds the city through the stub server's IP lookup when location is refused or play
 * services cannot be reached, and it can also search its city list. openChannel builds the channel
 * page the way the main pager does, inside a bare activity. laidOut measures and lays that page
 * out at a fixed size, so AppHarness.texts reads what it would show. Each test starts with a
 * registered "en" user on a fresh server, and tearDown stops that server.
 */
package com.belvalin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.config.AutoLocationStore;
import com.belvalin.mvp.ui.localnews.SelectCityActivity;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubServer;

/** Local news: picking a city, locating it, the weather in the local header, the set-your-location card. */
@RunWith(RobolectricTestRunner.class)
public class LocalNewsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.registered("en");
    }

    @After
    public void tearDown() {
        Screens.closeAll();
        if (server != null) server.stop();
    }

    private SelectCityActivity openPicker() {
        // An empty "city" extra opens the picker with no current city. The test waits for the
        // locating tip, so locating has begun before any permission is answered.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCityActivity.class).putExtra("city", "");
        SelectCityActivity picker = Screens.open(SelectCityActivity.class, intent);
        TextView tip = picker.findViewById(R.id.location_header_tip);
        assertTrue(Screens.await(() -> picker.getString(R.string.locating).equals(tip.getText().toString()), 20000));
        return picker;
    }

    /** The user refuses location twice: once at the system prompt, again after the app's reason. */
    private static void refuseLocation(SelectCityActivity picker) {
        // The first refusal brings up the app's reason dialog; confirming it asks again, and the
        // second answer is also a refusal.
        AppHarness.answerPermissions(picker, false);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_textview).performClick();
        AppHarness.answerPermissions(picker, false);
    }

    @Test
    public void locatedByIpWhenLocationIsRefusedAndAccepted() throws Exception {
        SelectCityActivity picker = openPicker();
        refuseLocation(picker);
        TextView tip = picker.findViewById(R.id.location_header_tip);
        // With both refusals the stub server's IP data places the user in New Delhi.
        assertTrue(Screens.await(() -> tip.getText().toString().equals("Located in New Delhi"), 20000));
        picker.findViewById(R.id.choose_location_btn).performClick();
        assertTrue(Screens.await(picker::isFinishing, 20000));
        // Choosing the located city stores both its key and its display name.
        assertEquals("new-delhi", AutoLocationStore.getInstance().getCityKey());
        assertEquals("New Delhi", AutoLocationStore.getInstance().getCityName());
    }

    @Test
    public void locatedThroughPlayServicesWhenAllowed() throws Exception {
        SelectCityActivity picker = openPicker();
        AppHarness.answerPermissions(picker, true);
        TextView tip = picker.findViewById(R.id.location_header_tip);
        // Robolectric has no play-services to bind to: the connection fails and the app's IP lookup follows
        assertTrue(Screens.await(() -> tip.getText().toString().equals("Located in New Delhi"), 20000));
    }

    /** The channel page as the main screen's pager makes it. */
    static View openChannel(String category) {
        // A plain Activity hosts the page, so nothing of the main screen interferes.
        android.app.Activity host = Screens.open(android.app.Activity.class, null);
        android.widget.FrameLayout root = new android.widget.FrameLayout(host);
        // The container needs an id: the fragment is added by it, and tests later find the
        // fragment again through page.getId().
        root.setId(R.id.main_fragment_container);
        host.setContentView(root);
        com.belvalin.mvp.ui.main.adapter.ChannelPagerAdapter pages =
                new com.belvalin.mvp.ui.main.adapter.ChannelPagerAdapter(host.getFragmentManager());
        com.belvalin.beans.ChannelItem channel = new com.belvalin.beans.ChannelItem();
        channel.category = category;
        channel.name = category;
        // With a single channel, getItem(0) is that channel's page.
        pages.setChannels(java.util.Collections.singletonList(channel));
        android.app.Fragment page = pages.getItem(0);
        // the pager tells its current page that it is the one in view as it adds it
        page.setUserVisibleHint(true);
        // commitNow creates the page's views before the root is returned, so a caller can lay them
        // out at once.
        host.getFragmentManager().beginTransaction().add(root.getId(), page).commitNow();
        return root;
    }

    /**
     * Exact measure specs of 1080 by 3000 force a full layout, so lists create their rows before
     * the texts are read.
     */
    static String laidOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 3000);
        return AppHarness.texts(root);
    }

    @Test
    public void localHeaderShowsTheCitysWeatherToAHindiUser() throws Exception {
        // The "en" server from setUp is replaced by one registered for a Hindi user.
        server.stop();
        server = Screens.registered("hi");
        // Stores the stub server's address in the developer setting named geocode_url.
        com.belvalin.config.DeveloperConfig.getInstance().saveString("geocode_url", server.getBaseUrl());
        View page = openChannel("Local");
        assertTrue(Screens.await(() -> laidOut(page).contains("[दिल्ली मेट्रो देर रात तक चलेगी]"), 20000));
        // the user pulls the list to refresh it, as the tab's second tap does
        ((com.belvalin.mvp.ui.main.newslist.fragments.LocalNewsFragment)
                ((android.app.Activity) page.getContext()).getFragmentManager().findFragmentById(page.getId())).triggerRefresh();
        // The 24℃ reading is waited for after the refresh; the current layout text is the failure
        // message.
        assertTrue(laidOut(page), Screens.await(() -> laidOut(page).contains("[24℃]"), 20000));
        String shown = laidOut(page);
        // Besides 24℃, the header must also show 27℃ and 11℃ and the condition text.
        assertTrue(shown, shown.contains("[27℃]") && shown.contains("[11℃]") && shown.contains("[धूप]"));
    }

    /**
     * getLeft and getTop are relative to the parent list, so the touch lands 5 pixels inside the
     * row's top-left corner in the list's coordinates. The up event follows the down by 50 ms at
     * the same point, so the list reads them as one tap.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        int[] at = {view.getLeft() + 5, view.getTop() + 5};
        RecyclerView list = (RecyclerView) view.getParent();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
    }

    @Test
    public void cityFoundBySearchAndPicked() throws Exception {
        SelectCityActivity picker = openPicker();
        refuseLocation(picker);
        TextView tip = picker.findViewById(R.id.location_header_tip);
        assertTrue(Screens.await(() -> tip.getText().toString().startsWith("Located in"), 20000));
        ((EditText) picker.findViewById(R.id.et_search_news_keyword)).setText("bomb");
        RecyclerView found = picker.findViewById(R.id.location_filter_recycler);
        // Laying the list out at 1080 by 1500 makes it create its row views, so they can be read
        // and tapped.
        found.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        found.layout(0, 0, 1080, 1500);
        assertEquals("[Mumbai] ", AppHarness.texts(found));
        // Tapping the one row picks Mumbai, and the picker closes after storing its key.
        tap(found.getChildAt(0));
        assertTrue(Screens.await(picker::isFinishing, 20000));
        assertEquals("mumbai", AutoLocationStore.getInstance().getCityKey());
    }
}
