/*
 * Drives the app's start under Robolectric against a local server that setUp starts and tearDown
 * stops. Each test launches the splash screen through the Launch helper and acts as the user
 * would: a language tap, permission answers, link taps, deep links. It then follows the intent the
 * screen started to the category or main screen. From there it checks the stored language and
 * registration, the channel tabs, the offline guide popup or the preload cache. Tab titles are
 * read by walking the view tree with texts and collect.
 */
package com.belvalin.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvalin.cache.news.PreloadNewsCache;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.category.ChooseCateActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.presenter.listhelper.RefreshTimeChecker;
import com.belvalin.mvp.ui.main.newslist.utils.RecNewsPreloader;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import backend.StubServer;

/**
 * The start: the first run's language pick (with its terms links), the permission request granted
 * and denied, registration with the server, the offline-reading guide of a fresh install, and a
 * registered user's normal launch.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Serves the shared data folder under the "/hi" prefix; a test may stop it early to make
     * registration fail.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Comes before startServer, which then writes this server's URL into DeveloperConfig and
        // HostConfig and clears FileProvider's cached folders.
        Launch.newProcess();
        server = AppHarness.startServer("src/test/resources/server-data", "/hi");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstRunRegistersInThePickedLanguageAndShowsTheServersChannels() throws Exception {
        SplashActivity splash = Launch.splash(Launch.launcherIntent());
        splash.findViewById(R.id.hi_tv).performClick();
        // 300 ms of main-looper time lets the tap's follow-up work reach the permission request
        // read next.
        AppHarness.runFor(300);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        // Grants every requested permission and hands the result to the activity, which lets
        // registration go on.
        AppHarness.answerPermissions(splash, true);

        // With a reachable server, the first run leads to category choice rather than the main
        // screen.
        Intent next = Launch.next(splash);
        assertEquals(ChooseCateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hi", LanguageManager.getInstance().getLanguage(splash));
        assertTrue(DeviceUserStore.getInstance().isRegistered());
        // The server knows the stored token, and holds the channels it gave for it.
        JSONArray channels = new JSONArray(Launch.serverGet("/v1/users/mine/categories/",
                DeviceUserStore.getInstance().getUser().token));
        assertTrue(channels.length() > 3);

        // Launch.pastInterests turns the category screen's intent into one for the main screen,
        // whose controller is built and taken here.
        MainActivity main = Launch.main(Launch.pastInterests(next)).get();
        // texts joins every TextView under the tab indicator as "[title]", so contains checks each
        // channel title as a substring.
        String tabs = texts(main.findViewById(R.id.indicator));
        for (int i = 0; i < channels.length(); i++) {
            // The local channel's tab shows the user's city instead.
            if ("local".equalsIgnoreCase(channels.getJSONObject(i).getString("name"))) continue;
            // The tab string is the failure message, so a missing title shows which tabs were
            // there.
            assertTrue(tabs, tabs.contains(channels.getJSONObject(i).getString("title")));
        }
    }

    @Test
    public void termsAndPrivacyLinksOpenTheInAppBrowser() {
        SplashActivity splash = Launch.splash(Launch.launcherIntent());
        TextView terms = splash.findViewById(R.id.tv_terms_policy);
        // Takes every ClickableSpan over the whole text; index 0 is expected to be the terms link
        // and index 1 the privacy link.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(terms);
        // getNextStartedActivity takes the intent off the shadow's queue, so reading it right
        // after each tap pairs each intent with its link.
        Intent first = shadowOf(splash).getNextStartedActivity();
        links[1].onClick(terms);
        Intent second = shadowOf(splash).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("http://www.site.example/terms", first.getStringExtra("url"));
        assertEquals("http://www.site.example/privacy", second.getStringExtra("url"));
    }

    @Test
    public void deniedPermissionsAskOnceMoreWithTheReasonThenRegistrationGoesOn() {
        SplashActivity splash = Launch.splash(Launch.launcherIntent());
        splash.findViewById(R.id.hi_tv).performClick();
        AppHarness.runFor(300);
        // A denial makes the splash show a dialog giving the reason, fetched next.
        AppHarness.answerPermissions(splash, false);
        AppHarness.runFor(100);

        // getLatestDialog is the last dialog created, here the reason dialog that the denial
        // brought up.
        Dialog reason = ShadowDialog.getLatestDialog();
        assertNotNull(reason);
        assertTrue(reason.isShowing());
        reason.findViewById(R.id.confirm_textview).performClick();
        AppHarness.runFor(100);
        // The second request, made from the dialog's confirm button, is denied too.
        AppHarness.answerPermissions(splash, false);

        Intent next = Launch.next(splash);
        assertNotNull(next);
        assertTrue(DeviceUserStore.getInstance().isRegistered());
        // answerPermissions grants only when told to, so the permission stays denied after two
        // refusals.
        assertEquals(PackageManager.PERMISSION_DENIED, splash.checkSelfPermission(Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void failedRegistrationStillOpensTheMainScreenWithTheDefaultChannels() {
        // Stopped before launch so registration cannot reach the server.
        server.stop();
        SplashActivity splash = Launch.splash(Launch.launcherIntent());
        // With registration failed, the language tap goes straight to the main screen, skipping
        // category choice.
        Intent next = Launch.pickLanguage(splash, R.id.hi_tv);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(DeviceUserStore.getInstance().isRegistered());
        MainActivity main = Launch.main(next).get();
        // texts uses no separator, so the default first three tabs read as one run of three
        // bracketed titles.
        assertTrue(texts(main.findViewById(R.id.indicator)).startsWith("[आपके लिए][फ़ोटो][वीडियो]"));
    }

    @Test
    public void freshInstallShowsTheOfflineGuideOnItsFirstMainScreenALaterStartDoesNot() {
        ActivityController<MainActivity> first = Launch.main(Launch.firstRun());
        // Each poll moves the looper clock on a second; polling stops at 10 000 ms of real time.
        assertTrue(Launch.until(StartTest::guideShownASecondLater, 10000));
        // The pending update's clearing leaves the rest of the cache folder (the image cache) alone.
        assertTrue(new File(first.get().getCacheDir(), "uil-images").isDirectory());
        // Tapping the guide's content dismisses it before the app is closed.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        // The whole lifecycle is ended so the restart begins with no live main screen.
        first.pause().stop().destroy();
        Launch.restart();
        Launch.main(Launch.next(Launch.splash(Launch.launcherIntent())));
        // Ten checks, each a second of looper time later, so no guide shows for ten seconds after
        // the later start.
        for (int second = 0; second < 10; second++) assertFalse(guideShownASecondLater());
    }

    /**
     * The looper runs before the check so a popup posted with a delay has had its chance to show.
     */
    private static boolean guideShownASecondLater() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.tv_guide_tips) != null;
    }

    @Test
    public void registeredUserLaunchPreloadsAndGoesToTheMainScreenAfterTheWait() {
        Launch.registered();
        // Emptying the preloaded list first means the check at the end passes only if this launch
        // read it.
        RecNewsPreloader.consumeRecNews().clear();
        SplashActivity splash = Launch.splash(Launch.launcherIntent());
        // A registered user's splash has no language choice.
        assertNull(splash.findViewById(R.id.hi_tv));
        Intent next = Launch.next(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The "for you" list was read ahead from the cache for the main screen.
        assertFalse(RecNewsPreloader.consumeRecNews().isEmpty());
    }

    @Test
    public void laterStartsKeepEachChannelsPreloadedList() {
        Launch.registered();
        // The link always opens Sports; this start waits for the For you list's preload instead.
        laterStart("rec");
        // Sports preloads its next page: it holds an article that For you's preloaded page holds.
        laterStart("sports");
        // Sports reads its preloaded page back and stamps the rows it read.
        laterStart("sports");
        // A refused database write logs a message with "constraint"; none may appear over the
        // three starts.
        assertFalse("a write refused", ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("constraint")));
        assertFalse(new PreloadNewsCache().getPreloaded("rec", 0).isEmpty());
        assertEquals("h202", new PreloadNewsCache().getPreloaded("sports", 0).get(0).newsId);
    }

    /** A start a while later (the lists are due) into Sports, until the channel has preloaded its next page. */
    private static void laterStart(String channel) {
        Launch.newProcess();
        // Clearing the refresh records makes every channel's list due again.
        new RefreshTimeChecker().clearRefreshRecords(RuntimeEnvironment.getApplication());
        // The channel and this start's time in ms, so only rows loaded from now on match load_ts
        // >= ?.
        String[] preloaded = {channel, String.valueOf(System.currentTimeMillis())};
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belvalin://main-tab/sports"));
        ActivityController<MainActivity> main = Launch.main(Launch.next(Launch.splash(link)));
        // Waits up to 20 s of real time, moving the looper on as it waits.
        assertTrue(Launch.until(() -> !new PreloadNewsCache().query("category=? and load_ts >= ?", preloaded).isEmpty(), 20000));
        main.pause().stop().destroy();
    }

    /**
     * Unlike AppHarness.texts, keeps hidden and empty TextViews and adds no space, so tabs A and B
     * give "[A][B]".
     */
    static String texts(android.view.View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(android.view.View view, StringBuilder out) {
        if (view instanceof TextView) out.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Depth first, children in index order, so texts come out in layout order.
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
