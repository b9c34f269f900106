/*
 * Checks the three ways the article screen shares: the floating Facebook button, the floating
 * WhatsApp button and the system share sheet. Each test opens article e101 of the technology
 * channel with its page reported as drawn and taps one way to share. It then checks what the app
 * started or showed, and reads the article back from the server until its share count is 4. The
 * Facebook user is handed to ActivityShareProvider before the screen opens and reset to null after
 * each test.
 */
package com.belvalin.mvp.ui.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.belvalin.applink.ActivityShareProvider;
import com.belvalin.session.UserSession;
import com.belvalin.dialog.share.SystemShareDialog;
import com.belvalin.facebook.User;
import com.belvalin.res.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.StubServer;

/** Sharing an article: the floating Facebook and WhatsApp buttons, the system share sheet. */
@RunWith(RobolectricTestRunner.class)
public class DetailShareTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = DetailFixture.startRegistered();
    }

    @After
    public void tearDown() {
        // handInUser is a static call, so the user handed in by the Facebook test is reset here
        // and later tests start without it.
        ActivityShareProvider.handInUser(null);
        server.stop();
    }

    /**
     * Reads shared_count from the server's copy of the article as this device's user; the waits
     * below poll it until the app has reported the share.
     */
    private int shares(String id) throws Exception {
        return DetailFixture.article(server, id).getInt("shared_count");
    }

    @Test
    public void sharesToFacebookAfterSigningIn() throws Exception {
        // The user is handed to ActivityShareProvider before the article opens; after the tap the
        // test expects UserSession to become logged in.
        User facebook = new User();
        facebook.id = "fb-700";
        facebook.name = "Meera";
        facebook.token = "fb-token";
        facebook.source = "facebook";
        ActivityShareProvider.handInUser(facebook);
        NewsDetailActivity activity = DetailFixture.openDrawn("technology", "e101");
        activity.findViewById(R.id.iv_event_share_fb).performClick();
        assertTrue(DetailFixture.waitFor(() -> UserSession.getInstance().isLoggedIn(), 20000));
        String done = activity.getString(R.string.share_success);
        assertTrue(DetailFixture.waitFor(() -> DetailFixture.toastShown(done), 20000));
        // The count must be exactly 4, so a share that is reported twice or not at all makes the
        // wait time out.
        assertTrue(DetailFixture.waitFor(() -> shares("e101") == 4, 20000));
    }

    @Test
    public void sharesToWhatsAppWithACardImage() throws Exception {
        DetailFixture.installSharingApp("com.whatsapp");
        NewsDetailActivity activity = DetailFixture.openDrawn("technology", "e101");
        // The WhatsApp card is drawn from the article's image, which is swapped to ARGB_8888 in
        // the memory cache before the tap.
        DetailFixture.keepShownImageAsArgb(server.getBaseUrl() + "/static/img-red.png");
        activity.findViewById(R.id.iv_event_share_wa).performClick();
        final Intent[] share = new Intent[1];
        assertTrue(DetailFixture.waitFor(() -> (share[0] = DetailFixture.nextStarted()) != null, 20000));
        assertEquals("com.whatsapp", share[0].getPackage());
        // The shared text must carry the share link for e101 built on the base URL of the server
        // the app points at.
        assertTrue(share[0].getStringExtra(Intent.EXTRA_TEXT).contains(server.getBaseUrl() + "/share/e101"));
        assertTrue(DetailFixture.waitFor(() -> shares("e101") == 4, 20000));
    }

    @Test
    public void sharesThroughTheSystemShareSheet() throws Exception {
        DetailFixture.installSharingApp("com.whatsapp");
        DetailFixture.installSharingApp("org.example.mail");
        NewsDetailActivity activity = DetailFixture.openDrawn("technology", "e101");
        activity.findViewById(R.id.more_share_iv).performClick();
        // Polls until the newest dialog is the share sheet and its grid lists exactly the two
        // packages installed above.
        assertTrue(DetailFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SystemShareDialog
                && ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_system_app)).getCount() == 2, 20000));
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) sheet.findViewById(R.id.grid_system_app);
        // WhatsApp is offered first; the other app is picked.
        assertEquals("com.whatsapp", ReflectionHelpers.getField(grid.getItemAtPosition(0), "packageName"));
        // Position 1 picks org.example.mail; the adapter's own view for that position is passed as
        // the clicked view.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // Read without waiting: the test expects the click to start the send at once.
        Intent share = DetailFixture.nextStarted();
        assertEquals("org.example.mail", share.getPackage());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/share/e101"));
        assertTrue(DetailFixture.waitFor(() -> shares("e101") == 4, 20000));
    }
}
