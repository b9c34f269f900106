/*
 * Tests the Me tab of MainActivity: the user header and unread-replies badge, sign-in through
 * Facebook, each entry's target screen, the image switch synced to the server, and the offline
 * download. Each test registers the device through FeedScreen, opens the main screen, switches to
 * tab 2 and finds the MeFragment among the activity's fragments. Server state is prepared or
 * checked with direct HTTP calls to the StubServer under a user token. Started screens are read
 * from Robolectric's recorded intents, on either the activity or the application.
 */
package com.belvalin.mvp.ui.main.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvalin.applink.ActivityShareProvider;
import com.belvalin.config.AppSettings;
import com.belvalin.config.CustomCategoryConfig;
import com.belvalin.facebook.User;
import com.belvalin.mvp.ui.favorite.FavoriteNewsActivity;
import com.belvalin.mvp.ui.feedback.FeedbackActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.FeedScreen;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.mvp.ui.notificationcenter.NotificationCenterActivity;
import com.belvalin.mvp.ui.search.NewsSearchActivity;
import com.belvalin.mvp.ui.setting.SettingActivity;
import com.belvalin.mvp.ui.subscribe.SubscribeActivity;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.network.NetworkManager;
import com.belvalin.res.R;
import com.belvalin.session.UserSession;
import com.belvalin.testing.AppHarness;
import com.belvalin.widgets.SwitchCompatView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.StubServer;

/** The Me tab: the user header, the notification badge, its entries and the offline download. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MeTabTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = FeedScreen.startServer();
    }

    @After
    public void tearDown() {
        FeedScreen.finish(server);
    }

    private static MeFragment openMe(MainActivity main) {
        // Tab 2 is the Me tab. Running the looper for 500 ms lets the fragment change commit
        // before the fragments are searched, and if no MeFragment is found the test fails.
        main.setNavigationTab(2);
        AppHarness.runFor(500);
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof MeFragment) return (MeFragment) f;
        }
        throw new AssertionError("no Me tab");
    }

    private static MainActivity openMain() {
        assertTrue(FeedScreen.register());
        MainActivity main = FeedScreen.openMain().get();
        FeedScreen.waitForList(main);
        return main;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Posts a JSON body to the test server as the holder of token; a null token posts with no
     * user.
     */
    private String post(String path, String token, String body) throws Exception {
        return FeedScreen.serverPost(server, path, token, body);
    }

    @Test
    public void showsTheUserHeaderTheMenuAndTheUnreadRepliesCount() throws Exception {
        // the app has been started before (no new install), and someone answered the user's comment
        AppSettings.getInstance().setNewAppInstalled(false);
        assertTrue(FeedScreen.register());
        String mine = UserSession.getInstance().getUser().token;
        // The signed-in device comments on e101. A second user, registered with another
        // source_uid, then replies to that comment using the returned id, so one unread reply is
        // expected for the first user.
        JSONObject comment = new JSONObject(post("/v4/articles/article/e101/comments/", mine, "{\"content\":\"Good news\"}"));
        String other = new JSONObject(post("/v5/users/", null,
                "{\"user_info\":{\"source\":\"android\",\"source_uid\":\"another-device\"}}"))
                .getJSONObject("login_info").getString("token");
        post("/v4/articles/article/e101/comments/", other,
                "{\"content\":\"Agreed\",\"reply_to_comment_id\":\"" + comment.get("id") + "\"}");

        MainActivity main = FeedScreen.openMain().get();
        FeedScreen.waitForList(main);
        MeFragment me = openMe(main);
        View root = me.getView();
        // The badge can appear only after the notification data arrives, so its visibility is
        // polled for up to 20 s before its text is read.
        assertTrue(AppHarness.waitUntil(() -> root.findViewById(R.id.notification_circle_view).getVisibility() == View.VISIBLE, 20000));
        assertEquals("1", text(root, R.id.notification_circle_view));
        assertEquals("Sign in", text(root, R.id.username_tv));
        // AppHarness.texts writes each text as "[text] ", so this string lists the four menu
        // entries in their order.
        assertEquals("[Feedback] [Follow us on Facebook] [Settings] [We-media] ",
                AppHarness.texts(root.findViewById(R.id.menu_recyclerview)));
    }

    @Test
    public void signingInWithFacebookFromTheHeaderShowsTheUser() {
        User facebook = new User();
        facebook.id = "fb-1001";
        facebook.name = "Asha Rao";
        facebook.token = "fb-token-1001";
        facebook.source = "facebook";
        // The handed-in user is what the Facebook sign-in returns in this test, and finally hands
        // in null so it cannot reach later tests.
        ActivityShareProvider.handInUser(facebook);
        try {
            MainActivity main = openMain();
            View root = openMe(main).getView();
            assertEquals("Sign in", text(root, R.id.username_tv));
            // the channels the user chose stay: a first sign-in is no switch of account
            CustomCategoryConfig.getInstance().setCustomizeCate(true);
            // Tapping the name starts sign-in. The header is then polled until it shows the
            // Facebook name, and the custom-category flag set just before must still be on
            // afterwards.
            root.findViewById(R.id.username_tv).performClick();
            assertTrue(AppHarness.waitUntil(() -> "Asha Rao".equals(text(root, R.id.username_tv)), 20000));
            assertTrue(UserSession.getInstance().isLoggedIn());
            assertTrue(CustomCategoryConfig.getInstance().isCustomizeCate());
        } finally {
            ActivityShareProvider.handInUser(null);
        }
    }

    @Test
    public void eachEntryOpensItsScreen() {
        MainActivity main = openMain();
        View root = openMe(main).getView();
        // Each pair is a view id and the activity its click should start. Intents are consumed one
        // at a time, so each click's intent is checked before the next click.
        Object[][] entries = {
                {R.id.middle_menu_message, NotificationCenterActivity.class},
                {R.id.middle_menu_bookmark, FavoriteNewsActivity.class},
                {R.id.middle_menu_follow, SubscribeActivity.class},
                {R.id.search_news, NewsSearchActivity.class},
        };
        for (Object[] entry : entries) {
            root.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), nextStarted(main).getComponent().getClassName());
        }
        RecyclerView menu = (RecyclerView) root.findViewById(R.id.menu_recyclerview);
        Class<?>[] menuTargets = {FeedbackActivity.class, BrowserActivity.class, SettingActivity.class};
        // The first three menu rows start app screens; 100 ms of looper time lets any posted click
        // handling run before the intent is read.
        for (int i = 0; i < menuTargets.length; i++) {
            menu.getChildAt(i).performClick();
            AppHarness.runFor(100);
            assertEquals(menuTargets[i].getName(), nextStarted(main).getComponent().getClassName());
        }
        // The fourth row, We-media, opens the site through ACTION_VIEW with its address as the
        // data, not through an app screen.
        menu.getChildAt(3).performClick();
        Intent site = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://mp.brightpaper.example", site.getDataString());
    }

    /**
     * Some starts go through the application context rather than the activity, so both recorders
     * are checked; null from both fails the test.
     */
    private static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void theImagesOnMobileSwitchIsStoredAndSentToTheServer() throws Exception {
        MainActivity main = openMain();
        View root = openMe(main).getView();
        SwitchCompatView images = (SwitchCompatView) root.findViewById(R.id.image_switch);
        // One tap flips both the stored setting and the server copy. If large was true, the server
        // is then expected to report "no_pic_mode":"0", and if false, "1".
        boolean large = AppSettings.getInstance().isLargeImage();
        assertEquals(large, images.isChecked());
        images.performClick();
        assertEquals(!large, AppSettings.getInstance().isLargeImage());
        String value = large ? "\"0\"" : "\"1\"";
        assertTrue(AppHarness.waitUntil(() -> FeedScreen.serverGet(server, "/v1/apps/user_settings/?type=seen&value=1")
                .contains("\"no_pic_mode\":" + value), 20000));
    }

    @Test
    public void offlineDownloadSavesTheChosenChannelsAndTurnsOfflineModeOn() {
        MainActivity main = openMain();
        MeFragment me = openMe(main);
        View root = me.getView();
        assertFalse(NetworkManager.getInstance().isOffline());
        root.findViewById(R.id.middle_menu_offline).performClick();
        // The offline dialog is found as the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_30).performClick(); // stories a channel
        dialog.findViewById(R.id.start_download_btn).performClick();
        AppHarness.runFor(100);
        // The progress bar must show while downloading and be gone once offline mode is on; 300 ms
        // more lets the hide run.
        assertEquals(View.VISIBLE, root.findViewById(R.id.download_progress).getVisibility());
        assertTrue(AppHarness.waitUntil(() -> NetworkManager.getInstance().isOffline(), 30000));
        AppHarness.runFor(300);
        assertEquals(View.GONE, root.findViewById(R.id.download_progress).getVisibility());
        // the entry now opens the downloaded stories in the For-you list
        root.findViewById(R.id.middle_menu_offline).performClick();
        AppHarness.runFor(2000);
        BaseNewsListFragment list = (BaseNewsListFragment) FeedScreen.pages(main).getCurrentFragment();
        List<String> ids = FeedScreen.ids(list);
        // 30 a channel were asked for: all 23 articles of For-you came, and the 20 the download
        // keeps (no videos or GIFs) lead the list, before its last-read mark
        assertEquals(ids.toString(), 20, ids.indexOf("no-id-mark"));
        assertEquals("e101", ids.get(0));
        assertEquals("e131", ids.get(19));
    }
}
