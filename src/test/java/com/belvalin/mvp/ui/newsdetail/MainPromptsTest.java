/*
 * Starts the main screen a set number of times against a server with this device already
 * registered, and checks which prompt appears. On the second start a share prompt leads to the
 * system share sheet and then to an intent for the one installed sharing app. On the fourth start
 * a rating prompt appears, and a low rating opens the feedback screen.
 */
package com.belvalin.mvp.ui.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RatingBar;

import com.belvalin.dialog.prompt.RatingDialog;
import com.belvalin.dialog.prompt.ShareDialog;
import com.belvalin.dialog.share.SystemShareDialog;
import com.belvalin.mvp.ui.feedback.FeedbackActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.res.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.StubServer;

/** The prompts the main screen shows after some starts: share the app, rate it. */
@RunWith(RobolectricTestRunner.class)
public class MainPromptsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server comes up with the device registered before any screen is created, and
        // tearDown stops it after each test.
        server = DetailFixture.startRegistered();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the main screen the given number of times; the last one stays. */
    private static MainActivity start(int times) {
        MainActivity main = null;
        // Each pass creates a new main screen and only the last one is returned, so with times 0
        // the result is null.
        for (int i = 0; i < times; i++) main = DetailFixture.main();
        return main;
    }

    private static Dialog shown(Class<? extends Dialog> type) {
        // Polls for up to 15 s until the newest dialog is of the wanted class and showing; an
        // older dialog of that class, or a hidden one, does not count.
        assertTrue(DetailFixture.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing(), 15000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void asksToShareTheAppOnTheSecondStart() {
        DetailFixture.installSharingApp("com.whatsapp");
        start(2);
        shown(ShareDialog.class).findViewById(R.id.right_now_tv).performClick();
        Dialog sheet = shown(SystemShareDialog.class);
        android.widget.GridView grid = (android.widget.GridView) sheet.findViewById(R.id.grid_system_app);
        // The sheet's grid fills in later, so the test waits for at least one app row before it
        // clicks the first one.
        assertTrue(DetailFixture.waitFor(() -> grid.getCount() > 0, 10000));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent share = DetailFixture.nextStarted();
        // Only one sharing app is installed, so the first row is that app, and the intent is
        // addressed to its package with text ending in /app.
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/app"));
    }

    @Test
    public void asksForARatingOnTheFourthStart() {
        MainActivity main = start(4);
        Dialog rating = shown(RatingDialog.class);
        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(3f);
        rating.findViewById(R.id.right_now_tv).performClick();
        // Less than five stars: the reader is asked what to improve.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
    }
}
