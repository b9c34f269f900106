/*
 * Drives the settings screen under Robolectric against a stub server that setUp starts with a
 * registered English user; tearDown closes every opened screen and then stops that server. Each
 * test opens the screen through the open helper, which also keeps the activity in a field for
 * later lookups. It then taps views by id and checks the configuration singletons, the dialogs
 * Robolectric records, the intents the screen starts or the last toast. The cache test writes its
 * file before opening, so the first size the screen computes already counts it.
 */
package com.belvalin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.config.DeveloperConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.config.QuickReadConfig;
import com.belvalin.dialog.ChangeServerHostDialog;
import com.belvalin.dialog.share.SystemShareDialog;
import com.belvalin.host.HostConfig;
import com.belvalin.mvp.ui.newsdetail.presenter.HDImagePresenter;
import com.belvalin.mvp.ui.setting.SettingActivity;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.StubServer;

/** The settings screen: its switches, the cache size and clear, its links and the developer dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * Kept so tearDown can stop it; it stays null when registration in setUp throws, which is why
     * tearDown checks it.
     */
    private StubServer server;
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Screens.registered("en");
    }

    @After
    public void tearDown() {
        Screens.closeAll();
        // The null check covers a setUp that failed before the server was assigned, since JUnit
        // still runs @After then.
        if (server != null) server.stop();
    }

    private SettingActivity open() {
        activity = Screens.open(SettingActivity.class, null);
        // The looper runs 100 ms after opening so the screen's first posted work has run before a
        // test taps anything.
        AppHarness.runFor(100);
        return activity;
    }

    @Test
    public void switchesStoreTheirSettings() {
        open();
        // The three values are read before any tap, so each assertion checks a flip from whatever
        // state the app was in rather than a fixed default.
        boolean quickRead = QuickReadConfig.getInstance().isShowQuickRead();
        boolean gif = DynamicConfig.getInstance().isAutoPlayGif();
        // The HD image setting has no singleton here; it is read through a config object built on
        // the activity, before and after the taps.
        HDImagePresenter.HDImageConfig hd = new HDImagePresenter.HDImageConfig(activity);
        boolean hdBefore = hd.isImageAction();
        activity.findViewById(R.id.float_window_switch).performClick();
        activity.findViewById(R.id.auto_load_hd_img_switch).performClick();
        activity.findViewById(R.id.auto_load_gif_switch).performClick();
        // The stored values are checked only after the looper has run, so a switch that saves
        // through posted work is still seen.
        AppHarness.runFor(100);
        assertEquals(!quickRead, QuickReadConfig.getInstance().isShowQuickRead());
        assertEquals(!gif, DynamicConfig.getInstance().isAutoPlayGif());
        assertEquals(!hdBefore, hd.isImageAction());
    }

    @Test
    public void cacheSizeShownAndCleared() throws Exception {
        // A file of 3 * 1024 * 1024 = 3,145,728 bytes goes into the app's cache directory before
        // the screen opens, so the shown size must reach at least 3 MB.
        File junk = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        open();
        final TextView size = activity.findViewById(R.id.setting_cache_size_tv);
        // The size may arrive after opening, so this polls for up to 10 s. It passes on text such
        // as "3.0 MB" or "3.4 MB" and fails on "2.9 MB" or a text without " MB". The current text
        // is the failure message.
        assertTrue(size.getText().toString(), AppHarness.waitUntil(() -> {
            String t = size.getText().toString();
            return t.endsWith(" MB") && Float.parseFloat(t.replace(" MB", "")) >= 3f;
        }, 10000));
        activity.findViewById(R.id.setting_clear_cache_layout).performClick();
        // Clearing asks first; the latest dialog is taken as that confirmation, and its positive
        // button confirms.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The shown size must become exactly "0.0 MB", and the file the test wrote must be gone,
        // so clearing reaches files the screen did not write itself.
        assertTrue(AppHarness.waitUntil(() -> "0.0 MB".equals(size.getText().toString()), 10000));
        assertFalse(junk.exists());
    }

    @Test
    public void linksOpenStoreShareAndTerms() {
        open();
        activity.findViewById(R.id.setting_score_textview).performClick();
        // The rating row must start an intent whose data ends with the app's details query.
        Intent rate = Screens.started(activity);
        assertTrue(String.valueOf(rate), rate.getDataString().endsWith("details?id=com.belvalin"));

        activity.findViewById(R.id.setting_share_textview).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        // Sharing shows a dialog instead of starting an activity, so it is checked as the latest
        // dialog, and it must be showing.
        assertTrue(share instanceof SystemShareDialog && share.isShowing());

        activity.findViewById(R.id.item_service).performClick();
        Intent terms = Screens.started(activity);
        assertEquals(BrowserActivity.class.getName(), terms.getComponent().getClassName());
    }

    @Test
    public void fiveTapsOnTheVersionOpenTheServerDialog() throws Exception {
        open();
        // Four taps must not yet give the server dialog; the fifth tap below does.
        for (int i = 0; i < 4; i++) activity.findViewById(R.id.app_version_tv).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ChangeServerHostDialog);
        activity.findViewById(R.id.app_version_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChangeServerHostDialog);
        // A second stub server over the same data gives a distinct base url to switch to, and
        // finally stops it whether or not the asserts pass.
        StubServer other = StubServer.start(new File("src/test/resources/server-data"), 0);
        try {
            ((EditText) dialog.findViewById(R.id.newhost_edit)).setText(other.getBaseUrl());
            dialog.findViewById(R.id.host_submit_btn).performClick();
            // Submitting must store the url in DeveloperConfig, rebuild the static API v1 url on
            // it (checked by prefix) and show a toast.
            assertEquals(other.getBaseUrl(), DeveloperConfig.getInstance().getUrl());
            assertTrue(HostConfig.apiV1Url, HostConfig.apiV1Url.startsWith(other.getBaseUrl()));
            assertNotNull(Screens.lastToast());
        } finally {
            other.stop();
        }
    }

    @Test
    public void lockScreenSwitchOnlyWhereTheRemoteConfigOffersIt() {
        open();
        // With no remote value for lock_screen_news_device, the switch is absent from the layout,
        // so findViewById gives null.
        assertTrue(activity.findViewById(R.id.screen_news_switch) == null);
        try {
            com.google.firebase.remoteconfig.FirebaseRemoteConfig.setRemoteValue("lock_screen_news_device", "{\"other\":true}");
            com.belvalin.remoteconfig.RemoteConfigManager.fetchRemoteConfig(activity);
            // After the fetch, DynamicConfig's lock-screen flag must turn on within 10 s.
            assertTrue(Screens.await(() -> DynamicConfig.getInstance().isLockScreenNews(), 10000));
        } finally {
            // Reset in finally so a failed wait does not leave the value for later fetches.
            com.google.firebase.remoteconfig.FirebaseRemoteConfig.setRemoteValue("lock_screen_news_device", "");
        }
        // The screen is closed and opened again, after which the switch must exist and flip the
        // lock-screen setting in QuickReadConfig.
        Screens.closeAll();
        open();
        boolean before = QuickReadConfig.getInstance().isShowLockScreen();
        activity.findViewById(R.id.screen_news_switch).performClick();
        assertEquals(!before, QuickReadConfig.getInstance().isShowLockScreen());
    }
}
