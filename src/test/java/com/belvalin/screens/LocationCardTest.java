/*
 * Checks the set-your-location card on the main screen for a user whose city cannot be found. The
 * stub server runs on a copy of the test data whose config lists no IP cities. The user refuses
 * location twice, and the For-you list then shows the card after a known article. Confirming the
 * card switches the main pager to the Local channel.
 */
package com.belvalin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.config.AutoLocationStore;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import backend.StubServer;

/** The set-your-location card of the For-you list, for a user whose city nothing finds. */
@RunWith(RobolectricTestRunner.class)
public class LocationCardTest {
    private StubServer server;

    @After
    public void tearDown() {
        Screens.closeAll();
        if (server != null) server.stop();
    }

    /** The tests' data with no city known for any IP address. */
    private static String dataWithoutIpCities() throws Exception {
        // The whole test data tree is copied, keeping its subfolders, into a fresh temp directory,
        // so the shared data stays unchanged.
        java.nio.file.Path from = java.nio.file.Paths.get("src/test/resources/server-data");
        java.nio.file.Path to = java.nio.file.Files.createTempDirectory("no-ip-city");
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(from)) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
                java.nio.file.Path t = to.resolve(from.relativize(f).toString());
                if (java.nio.file.Files.isDirectory(f)) java.nio.file.Files.createDirectories(t);
                else java.nio.file.Files.copy(f, t, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        java.nio.file.Path config = to.resolve("config.json");
        String text = new String(java.nio.file.Files.readAllBytes(config), "UTF-8");
        // (?s) lets the lazy .*? cross line breaks, so a multi-line array is matched up to its
        // first closing bracket. For example, "ip_cities": [ {...} ] becomes "ip_cities": [].
        text = text.replaceAll("(?s)\"ip_cities\":\\s*\\[.*?\\]", "\"ip_cities\": []");
        java.nio.file.Files.write(config, text.getBytes("UTF-8"));
        return to.toString();
    }

    /**
     * Searches depth-first and returns the first ViewPager met, or null when the tree has none.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) return (ViewPager) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void setYourLocationCardWhenNoCityIsFound() throws Exception {
        server = Screens.registered("en", dataWithoutIpCities());
        // An empty city name before the main screen opens means no city was stored earlier.
        assertEquals("", AutoLocationStore.getInstance().getCityName());
        MainActivity main = Screens.open(MainActivity.class, null);

        View home = main.findViewById(R.id.main_fragment_container);
        // the For-you list tries to locate the user, who refuses location twice; the IP finds no city
        assertTrue(Screens.await(() -> Shadows.shadowOf(main).getLastRequestedPermission() != null, 20000));
        AppHarness.answerPermissions(main, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_textview).performClick();
        AppHarness.answerPermissions(main, false);
        // The card's three buttons appear as one run of text; the layout is polled until they do.
        assertTrue(Screens.await(() -> LocalNewsTest.laidOut(home).contains("[No] [Yes] [Not interested]"), 20000));
        String shown = LocalNewsTest.laidOut(home);
        // The card must come after the cricket article in the list, not at its top.
        assertTrue(shown, shown.indexOf("[No] [Yes]") > shown.indexOf("[India beat Australia in a thrilling final over]"));

        main.findViewById(R.id.confirm_location_tv).performClick();
        // A short run lets the pager switch pages before its current item is read.
        AppHarness.runFor(100);
        ViewPager pages = findPager(home);
        assertEquals("Local", pages.getAdapter().getPageTitle(pages.getCurrentItem()));
    }

}
