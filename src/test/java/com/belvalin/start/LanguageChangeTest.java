package com.belvalin.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.NavigationBar;
import com.belvalin.config.DeveloperConfig;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.StubServer;

/**
 * Changing the language later, from the home page's language button (the picker screen) and from
 * the Me tab's language row (the dialog): the device registers again and the main screen shows the
 * channels the server gives in the new language. Each language has its own server host on a
 * device; under the developer url the test points the app at the Tamil one when Tamil is picked.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageChangeTest {
    private static final String TAMIL_TABS = "[உங்களுக்காக][வீடியோ][விளையாட்டு]";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Launch.newProcess();
        server = AppHarness.startServer("src/test/resources/server-data", "/hi");
        Launch.registered();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void languageButtonReRegistersAndShowsTheNewLanguagesChannels() throws Exception {
        MainActivity main = Launch.main(new Intent()).get();
        main.findViewById(R.id.change_lang_btn).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertTrue(pick.getBooleanExtra("change_language", false));

        SplashActivity splash = Launch.splash(pick);
        DeveloperConfig.getInstance().setUrl(server.getBaseUrl() + "/ta");
        splash.findViewById(R.id.ta_tv).performClick();
        assertTrue(Launch.until(splash::isFinishing, 20000));

        assertNewLanguageShown(main);
    }

    @Test
    public void meTabLanguageRowReRegistersAndShowsTheNewLanguagesChannels() throws Exception {
        MainActivity main = Launch.main(new Intent()).get();
        Launch.cancelUpdatePrompt();
        ((NavigationBar) main.findViewById(R.id.bottom_nav_layout)).getItemTab(2).performClick();
        AppHarness.runFor(300);
        main.findViewById(R.id.change_language_layout).performClick();
        Dialog languages = ShadowDialog.getLatestDialog();
        assertTrue(languages.isShowing());

        DeveloperConfig.getInstance().setUrl(server.getBaseUrl() + "/ta");
        languages.findViewById(R.id.ta_tv).performClick();
        // The device registers again behind a progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress != languages && progress.isShowing());
        assertNewLanguageShown(main);
        assertFalse(progress.isShowing());
        assertEquals("தமிழ்", ((TextView) main.findViewById(R.id.menu_text_right_tv)).getText().toString());
    }

    private static void assertNewLanguageShown(MainActivity main) throws Exception {
        assertTrue(Launch.until(() -> StartTest.texts(main.findViewById(R.id.indicator)).equals(TAMIL_TABS), 20000));
        assertEquals("ta", LanguageManager.getInstance().getLanguage(main));
        // The server registered the device again, in Tamil.
        JSONArray channels = new JSONArray(Launch.serverGet("/v1/users/mine/categories/",
                DeviceUserStore.getInstance().getUser().token));
        assertEquals("விளையாட்டு", channels.getJSONObject(2).getString("title"));
    }
}
