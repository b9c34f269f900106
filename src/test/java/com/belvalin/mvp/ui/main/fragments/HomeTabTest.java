/*
 * Drives the Home tab of MainActivity on a tall 360x1000 dp screen. Each test registers the
 * device, opens the main screen, waits for the For-you list, then taps a control and checks the
 * view state or the started activity. The drawer test first fetches a remote config with
 * "cate_new" set to true, and tearDown restores the remote value and resets AppStyleConfig so
 * later tests see defaults. FeedScreen owns the server and every screen it opened, and finish
 * closes both.
 */
package com.belvalin.mvp.ui.main.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.belvalin.config.AppStyleConfig;
import com.belvalin.mvp.ui.category.EditCateActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.FeedScreen;
import com.belvalin.remoteconfig.RemoteConfigManager;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.StubServer;

/** The Home tab's own controls: the category drawer and Edit categories (its language button: start/LanguageChangeTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class HomeTabTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server also empties the app singletons left by earlier tests; FeedScreen.finish
        // in tearDown must pair with it.
        server = FeedScreen.startServer();
    }

    @After
    public void tearDown() {
        FeedScreen.finish(server);
        // the remote side and the read-once style flags back to their defaults for later tests
        FirebaseRemoteConfig.setRemoteValue("list_cate_style", "{}");
        AppStyleConfig.getInstance().reset();
    }

    /**
     * Registration must succeed before the main screen opens, and waitForList returns only once
     * the first row is a server article whose id starts with "e".
     */
    private static MainActivity openMain() {
        assertTrue(FeedScreen.register());
        MainActivity main = FeedScreen.openMain().get();
        FeedScreen.waitForList(main);
        return main;
    }

    /** The drawer slides as the screen redraws (Robolectric draws no frames, so they are driven here). */
    private static void slide(DrawerLayout drawer) {
        // Forty frames of 16 ms, about 640 ms of driven animation, let the drawer settle fully
        // open or closed before its state is asserted.
        for (int frame = 0; frame < 40; frame++) {
            AppHarness.runFor(16);
            drawer.computeScroll();
        }
    }

    @Test
    public void theCategoryDrawerListsTheChannelsAndOpensTheOneTapped() {
        // the remote config of an earlier start turned the drawer on (the start fetches it)
        FirebaseRemoteConfig.setRemoteValue("list_cate_style", "{\"cate_new\":true}");
        ActivityController<Activity> earlier = Robolectric.buildActivity(Activity.class).setup();
        RemoteConfigManager.fetchRemoteConfig(earlier.get());
        // Polls for up to 20 s until the fetched style reaches AppStyleConfig. The earlier screen
        // is then destroyed and the flags reset, so the main screen reads them again at its own
        // start.
        assertTrue(AppHarness.waitUntil(() -> AppStyleConfig.getInstance().getBoolean("cate_new", false), 20000));
        earlier.pause().stop().destroy();
        AppStyleConfig.getInstance().reset();

        MainActivity main = openMain();
        // With the drawer turned on, the tab bar is expected to be hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tab_bar_layout).getVisibility());
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.iv_drawer_toggle).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        ListView channels = (ListView) main.findViewById(R.id.drawer_cate_list);
        // Nine channels are expected. The row at index 5 is Technology, and tapping it should
        // close the drawer and move the pager to page 5, so each list position matches its page
        // index.
        assertEquals(9, channels.getAdapter().getCount());
        assertEquals("[Technology] ", AppHarness.texts(channels.getChildAt(5)));
        channels.getChildAt(5).performClick();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        assertEquals(5, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void editCategoriesOpensTheEditor() {
        MainActivity main = openMain();
        // Robolectric records the started intent instead of launching the screen, so the editor's
        // class is read from that record.
        main.findViewById(R.id.btn_edit_cate).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EditCateActivity.class.getName(), next.getComponent().getClassName());
    }
}
