/*
 * Tests the check-in page of PromotionActivity and the JS API its web page calls. Each call goes
 * through Screens.callPage on the page's WebView with a method name, JSON arguments and a call id.
 * Other tests sign in through a Facebook user handed to ActivityShareProvider, share a check-in
 * image to an installed WhatsApp package, and send an SMS invite to contacts from a test provider.
 * openCheckin sets screen and page, so each test calls it before call. tearDown clears the
 * handed-in user so it does not carry into later tests.
 */
package com.belvalin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.belvalin.applink.ActivityShareProvider;
import com.belvalin.crypto.AesCipher;
import com.belvalin.dialog.promotions.PromBalanceDialog;
import com.belvalin.facebook.User;
import com.belvalin.mvp.ui.promotion.checkin.PromotionActivity;
import com.belvalin.mvp.ui.promotion.share.SmsShareActivity;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.res.R;
import com.belvalin.session.UserSession;
import com.belvalin.testing.AppHarness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import backend.StubServer;

/**
 * The check-in page and the JS API its pages call (Robolectric's WebView runs no script, so the
 * test makes the page's calls as its bridge script makes them: a prompt to the chrome client),
 * sign-in with the balance and withdraw dialog, sharing a check-in image, and the SMS invite.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    private StubServer server;
    private PromotionActivity screen;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        server = Screens.registered("en");
    }

    @After
    public void tearDown() {
        // Passing null removes any user a test handed in.
        ActivityShareProvider.handInUser(null);
        Screens.closeAll();
        if (server != null) server.stop();
    }

    private void openCheckin() {
        screen = Screens.open(PromotionActivity.class, null);
        // The page is the first WebView found in the window's view tree; the assertion fails the
        // test if the screen has none.
        page = find(screen.getWindow().getDecorView(), WebView.class);
        assertNotNull(page);
    }

    /**
     * Searches depth-first and returns the first view of the type, or null when none is found.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depends on page, so openCheckin must have run first.
     */
    private String call(String method, String args, int id) throws Exception {
        return Screens.callPage(page, method, args, id);
    }

    @Test
    public void checkinPageAndItsJsApi() throws Exception {
        openCheckin();
        String url = shadowOf(page).getLastLoadedUrl();
        // The loaded check-in URL carries the language and the version code as query parameters.
        assertTrue(url, url.contains("&lang=en") && url.contains("&vcode="));
        String promotion = call("get", "{\"url\":\"/v1/users/mine/promotion/\"}", 1);
        assertTrue(promotion, promotion.contains("\"pcode\""));
        // Before any sign-in the page's login check reports 0.
        assertTrue(call("isLogined", "{}", 2).contains("\"login\":0"));
        assertTrue(call("getUserDid", "{}", 3).contains("\"package\":\"com.belvalin\""));
        call("toast", "{\"msg\":\"Come back tomorrow\"}", 4);
        assertEquals("Come back tomorrow", Screens.lastToast());
        call("startLoading", "{}", 5);
        // startLoading shows a dialog and stopLoading hides that same dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        call("stopLoading", "{}", 6);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        call("openAWebView", "{\"url\":\"https://rules.example/checkin\"}", 7);
        // openAWebView opens the given URL in the app's BrowserActivity.
        Intent browser = Screens.started(screen);
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
    }

    @Test
    public void signInShowsTheBalanceAndWithdrawKeepsIt() throws Exception {
        // the device account earned coins by reading
        AppHarness.http("POST", server.getBaseUrl() + "/v1/articles/article/e101/promotion/", Screens.token(),
                new JSONObject().put("read_data", AesCipher.encrypt("{\"words\":320}")).toString());
        User facebook = new User();
        facebook.id = "fb-5001";
        facebook.locale = "fb-5001";
        facebook.name = "Asha";
        facebook.token = "fb-token-5001";
        facebook.source = "facebook";
        // With this user handed in, the page's login call signs in as this Facebook user.
        ActivityShareProvider.handInUser(facebook);
        openCheckin();
        call("login", "{}", 1);
        // The sign-in completes asynchronously; the test waits until the latest dialog is the
        // balance dialog.
        assertTrue(Screens.await(() -> ShadowDialog.getLatestDialog() instanceof PromBalanceDialog, 20000));
        Dialog balance = ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.texts(balance.getWindow().getDecorView()), AppHarness.texts(balance.getWindow().getDecorView()).contains("10.0"));
        assertTrue(UserSession.getInstance().isLoggedIn());
        // Withdrawing closes the dialog, and the user must stay signed in afterwards.
        balance.findViewById(R.id.withdraw_btn).performClick();
        assertTrue(Screens.await(() -> !balance.isShowing(), 20000));
        assertTrue("a withdrawal keeps the user signed in", UserSession.getInstance().isLoggedIn());
    }

    private static void installWhatsApp() {
        // An installed, enabled package named com.whatsapp makes the app see WhatsApp as
        // available.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        whatsapp.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
    }

    @Test
    public void checkinImageSharedToWhatsApp() throws Exception {
        installWhatsApp();
        openCheckin();
        // the frame the phone's screen gives the page (Robolectric's WebView keeps none of its own)
        ReflectionHelpers.setField(View.class, page, "mRight", 320);
        ReflectionHelpers.setField(View.class, page, "mBottom", 400);
        call("shareCheckinImage", "{\"image_coordinate\":{\"x\":10,\"y\":20,\"w\":150,\"h\":100,\"r\":8},"
                + "\"text\":\"I checked in 5 days running\",\"package\":\"com.whatsapp\"}", 1);
        // The share may be started from the application or from the activity, so the test waits
        // for either.
        assertTrue(Screens.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || shadowOf(screen).peekNextStartedActivity() != null, 20000));
        // The intent is taken from whichever side recorded it.
        Intent shared = shadowOf(screen).peekNextStartedActivity() != null ? Screens.started(screen)
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.whatsapp", shared.getPackage());
        assertEquals("I checked in 5 days running", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // The campaign share falls back to the activity when the application recorded no start.
        call("shareToWhatsApp", "{\"text\":\"Earn with me\"}", 2);
        Intent campaign = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (campaign == null) campaign = Screens.started(screen);
        assertEquals("com.whatsapp", campaign.getPackage());
        assertEquals("Earn with me", campaign.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The phone's contacts. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"Anil", "98100 11111"});
            cursor.addRow(new Object[] {"Bela", "98100 22222"});
            cursor.addRow(new Object[] {"Bela", "98100 22222"});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void smsInviteGoesToThePickedContacts() throws Exception {
        // Registered under the contacts authority, so the SMS screen's contact queries reach this
        // provider.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
        openCheckin();
        call("smsInvite", "{\"text\":\"Join me and earn: code ABC\"}", 1);
        Intent picker = Screens.started(screen);
        assertEquals(SmsShareActivity.class.getName(), picker.getComponent().getClassName());
        SmsShareActivity sms = Screens.open(SmsShareActivity.class, picker);
        // Granting the permission lets the screen read the contacts.
        AppHarness.answerPermissions(sms, true);
        View list = sms.findViewById(R.id.rv_contacts_list);
        // The layout is redone on each poll, because the contacts load asynchronously and rows
        // appear only after they arrive.
        assertTrue(Screens.await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1200);
            return AppHarness.texts(list).contains("[Bela]");
        }, 20000));
        // Each "[Bela]" adds one split piece, so a text holding her once splits into two pieces
        // and gives a count of 1.
        assertEquals(1, AppHarness.texts(list).split("\\[Bela\\]").length - 1);
        // every contact comes picked; the user unpicks them all, which the screen refuses to send
        assertTrue(((android.widget.CheckBox) sms.findViewById(R.id.cb_contact_select_all)).isChecked());
        // Unpicking all and confirming is refused with a toast; picking all again and confirming
        // sends.
        sms.findViewById(R.id.rl_select_all).performClick();
        sms.findViewById(R.id.tv_contact_confirm).performClick();
        assertEquals(sms.getString(R.string.no_contact_tips), Screens.lastToast());
        sms.findViewById(R.id.rl_select_all).performClick();
        sms.findViewById(R.id.tv_contact_confirm).performClick();
        // the recipients are put together off the main thread
        Intent[] sent = new Intent[1];
        assertTrue(Screens.await(() -> (sent[0] = Screens.started(sms)) != null, 5000));
        Intent send = sent[0];
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        // The numbers lose their spaces, and each is followed by a semicolon in the smsto:
        // address.
        assertEquals("smsto:9810011111;9810022222;", send.getDataString());
        assertEquals("Join me and earn: code ABC", send.getStringExtra("sms_body"));
    }
}
