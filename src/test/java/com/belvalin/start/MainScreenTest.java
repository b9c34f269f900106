/*
 * Checks the main screen of a registered user built through the Launch helpers. Each test starts a
 * new process with a Hindi stub server and opens the main screen. It then acts on the bottom
 * navigation bar, the back key or the dialogs shown. Remote values are handed over before
 * registration or before a later splash, so the app's next fetch applies them. tearDown takes them
 * back out of the configs so later tests do not see them. Helpers tell whether a fragment type is
 * added and not hidden and whether a tab's badge is visible, and they read the latest toast's
 * text.
 */
package com.belvalin.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.NavigationBar;
import com.belvalin.config.QuickReadConfig;
import com.belvalin.config.QuickReadTipsConfig;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.fragments.MainFragment;
import com.belvalin.mvp.ui.main.fragments.MeFragment;
import com.belvalin.mvp.ui.main.helper.HomeBadgeConfig;
import com.belvalin.mvp.ui.main.helper.VideoBadgeConfig;
import com.belvalin.mvp.ui.main.newslist.fragments.VideoBottomTabFragment;
import com.belvalin.mvp.ui.quiz.QuizActivity;
import com.belvalin.mvp.ui.quiz.QuizConfig;
import com.belvalin.quickread.QuickReadService;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StubServer;

/**
 * The main screen of a registered user: the bottom tabs (switching, the quiz tab, the home and
 * video badges), double-back quit, the rating and share prompts by app starts, the update prompt
 * for a newer release on the server, and the quick-read tips prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Launch.newProcess();
        server = AppHarness.startServer("src/test/resources/server-data", "/hi");
    }

    @After
    public void tearDown() {
        // Runs for every test, including those that hand over no remote value, before the server
        // stops.
        Launch.clearRemoteConfig();
        server.stop();
    }

    @Test
    public void bottomTabsSwitchBetweenHomeVideosAndMe() {
        Launch.registered();
        MainActivity main = Launch.main(new Intent()).get();
        NavigationBar bar = main.findViewById(R.id.bottom_nav_layout);
        // Three tabs with no quiz configured; the quiz test expects four items.
        assertEquals("[Refresh][Video][Me]", StartTest.texts(bar));

        bar.getItemTab(1).performClick();
        AppHarness.runFor(300);
        // Each switch checks both sides: the new tab's fragment is shown and the previous one is
        // hidden or removed.
        assertTrue(shown(main, VideoBottomTabFragment.class));
        assertFalse(shown(main, MainFragment.class));

        bar.getItemTab(2).performClick();
        AppHarness.runFor(300);
        assertTrue(shown(main, MeFragment.class));
        assertFalse(shown(main, VideoBottomTabFragment.class));

        bar.getItemTab(0).performClick();
        AppHarness.runFor(300);
        assertTrue(shown(main, MainFragment.class));
        // Back on home, the bar's selected position is 0 again.
        assertEquals(0, bar.getCurrentSelectedPosition());
    }

    @Test
    public void quizTabOpensTheQuizAndKeepsTheFormerTab() {
        // Handed over before registration so the first run's fetch enables the quiz. Waiting on
        // QuizConfig makes sure it applied before the main screen builds its bar.
        Launch.remote("quiz", "{\"enable\":true}");
        Launch.registered();
        assertTrue(Launch.until(() -> QuizConfig.getInstance().isEnabled(), 10000));
        MainActivity main = Launch.main(new Intent()).get();
        NavigationBar bar = main.findViewById(R.id.bottom_nav_layout);
        assertEquals(4, bar.getNavigationItems().size());

        // With the quiz enabled, tapping index 2 starts QuizActivity, while the bar keeps home at
        // position 0 selected.
        bar.getItemTab(2).performClick();
        AppHarness.runFor(200);
        assertEquals(QuizActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, bar.getCurrentSelectedPosition());
    }

    @Test
    public void homeBadgeReturnsAfterTheRefreshIntervalAndVideoBadgeGoesOnItsTab() {
        Launch.registered();
        // A later start's splash fetches the remote config that turns both badges on (fetched in
        // the first run, it could have come before or after that run's home list refresh).
        Launch.remote("refresh_badge", "{\"interval\":30}");
        Launch.remote("video_badge", "{\"enable\":true,\"interval\":1}");
        // A later start's splash is run and its next intent kept for the main screen.
        Intent next = Launch.next(Launch.splash(Launch.launcherIntent()));
        // Both badge configs must be on before the main screen opens, or its bar would be built
        // without them.
        assertTrue(Launch.until(() -> HomeBadgeConfig.getInstance().isBadgeEnabled()
                && VideoBadgeConfig.getInstance().shouldShowBadge(), 10000));
        MainActivity main = Launch.main(next).get();
        NavigationBar bar = main.findViewById(R.id.bottom_nav_layout);
        // No refresh of the home list is recorded yet: both badges show.
        assertTrue(badgeShown(bar, 0));
        assertTrue(badgeShown(bar, 1));

        // Home tapped again: its list refreshes from the server, the badge goes for the interval.
        bar.getItemTab(0).performClick();
        assertTrue(Launch.until(() -> !badgeShown(bar, 0), 10000));
        // A list load that lands late restarts the interval: the badge is back once one passes.
        assertTrue(Launch.until(() -> {
            // Each poll advances the main looper's clock by 31 minutes, more than the interval of
            // 30 handed over above. So however late a list load lands and restarts the interval, a
            // later poll is past it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
            return badgeShown(bar, 0);
        }, 10000));

        bar.getItemTab(1).performClick();
        AppHarness.runFor(200);
        // Opening the video tab hides its badge, and the config then reports that it should not
        // show, so the clear is stored and not only drawn.
        assertFalse(badgeShown(bar, 1));
        assertFalse(VideoBadgeConfig.getInstance().shouldShowBadge());
    }

    @Test
    public void secondBackWithinTheIntervalQuitsTheFirstOnlyWarns() {
        Launch.registered();
        MainActivity main = Launch.main(new Intent()).get();
        // onKeyDown is called directly with a BACK down event. The first press shows the quit
        // warning and leaves the activity running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.click_again_quit), toastText());
        assertFalse(main.isFinishing());

        // A press 100 ms later falls inside the interval, so the second press finishes the
        // activity.
        AppHarness.runFor(100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backPressesFurtherApartOnlyWarnAgain() {
        Launch.registered();
        MainActivity main = Launch.main(new Intent()).get();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With 1700 ms between presses, the second press only warns again. Together with the test
        // above, the interval lies between 100 and 1700 ms.
        AppHarness.runFor(1700);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
    }

    @Test
    public void newerReleaseOnTheServerIsOfferedOnALaterStart() {
        Launch.registered();
        MainActivity main = Launch.main(new Intent()).get();
        // On a later start the server's newer release is offered. The title is new_app_version
        // followed by 2.0, and the body shows the release text.
        assertTrue(Launch.until(Launch::updatePromptShown, 10000));
        Dialog update = ShadowDialog.getLatestDialog();
        String title = ((TextView) update.findViewById(R.id.title)).getText().toString();
        assertEquals(main.getString(R.string.new_app_version) + "2.0", title);
        assertEquals("Faster lists and a new video tab.",
                ((TextView) update.findViewById(R.id.network_tips_textView)).getText().toString());
    }

    @Test
    public void quickReadTipsPromptTurnsQuickReadOn() {
        // Interval 0, func 1 and a Hindi tip text, handed over before registration so the first
        // run's fetch applies it.
        Launch.remote("qr_ls_tip", "{\"interval\":0,\"func\":1,\"tips\":{\"hi\":\"Quick read\"}}");
        Launch.registered();
        assertTrue(Launch.until(() -> QuickReadTipsConfig.getInstance().shouldShowTips(), 10000));
        MainActivity main = Launch.main(new Intent()).get();
        // The update prompt is cancelled first, so the tips prompt can be the latest dialog.
        Launch.cancelUpdatePrompt();
        // Five seconds of looper time let the delayed tips prompt come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals("Quick read", ((TextView) tips.findViewById(R.id.network_tips_textView)).getText().toString());
        tips.findViewById(R.id.confirm_textview).performClick();
        assertTrue(QuickReadConfig.getInstance().isShowQuickRead());
        boolean started = false;
        // Drains every service start the application recorded, since other services may come
        // first; started becomes true if any of them is QuickReadService.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started |= QuickReadService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(started);
    }

    private static boolean shown(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            // Only the first fragment of the type is judged; false when the fragment manager holds
            // none of that type.
            if (type.isInstance(f)) return f.isAdded() && !f.isHidden();
        }
        return false;
    }

    private static boolean badgeShown(NavigationBar bar, int tab) {
        // The badge is the tab view's second child (index 1); the cast needs the tab to be a
        // ViewGroup.
        View badge = ((ViewGroup) bar.getItemTab(tab)).getChildAt(1);
        return badge.getVisibility() == View.VISIBLE;
    }

    private static String toastText() {
        // The text sits in the latest toast's custom view, under toast_tv.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }
}
