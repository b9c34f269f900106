/*
 * Exercises the quick-read notification bar and the paths that restart or extend it. setUp fetches
 * the server's top four headline titles; tests compare them with the bar's text, the lock-screen
 * intent and the refreshed bar. startQuickRead turns the feature on, takes the service start the
 * notifier requested, runs QuickReadService by hand and waits until the bar shows headlines[0].
 * bar and barText read the posted notification by its fixed id from the shadow
 * NotificationManager.
 */
package com.belvalin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.config.QuickReadConfig;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.quickread.QRJobService;
import com.belvalin.quickread.QuickReadNotifier;
import com.belvalin.quickread.QuickReadService;
import com.belvalin.config.DynamicConfig;
import com.belvalin.mvp.ui.notificationcenter.NotificationCenterActivity;
import com.belvalin.push.lockscreen.LockScreenActivity;
import com.belvalin.quickread.receiver.ScreenReceiver;
import com.belvalin.remoteconfig.RemoteConfigManager;
import com.belvalin.res.R;
import com.belvalin.services.WallPaperService;
import com.belvalin.testing.AppHarness;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubServer;

/**
 * The quick-read bar: a foreground notification with the server's headline, its tap opening the
 * article, and its refresh button.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickReadTest {
    /**
     * The id the bar is looked up under, so it must match the id the app posts the bar with.
     */
    private static final int QUICK_READ_ID = 286361702;
    private StubServer server;
    private Application app;
    /**
     * Titles in the server's headline order; filled again before each test.
     */
    private String[] headlines;

    @Before
    public void setUp() throws Exception {
        server = PushDevice.start();
        app = RuntimeEnvironment.getApplication();
        // top_n=4 sizes the array, and tests index 0 and 3, so the server must return at least
        // four.
        JSONArray list = PushDevice.call(server, "GET", "/v1/categories/rec/articles/headline/?top_n=4", null)
                .getJSONArray("articles");
        headlines = new String[list.length()];
        for (int i = 0; i < headlines.length; i++) {
            headlines[i] = list.getJSONObject(i).getString("title");
        }
    }

    @After
    public void tearDown() {
        PushDevice.stop(server);
    }

    private Notification bar() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(QUICK_READ_ID);
    }

    private String barText() {
        Notification n = bar();
        // Returns null when no bar is posted, so polling conditions can call it before the bar
        // exists. A missing text extra becomes the string "null" through String.valueOf.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The user turns quick read on in the settings; the service starts as the system starts it. */
    private void startQuickRead() throws Exception {
        QuickReadConfig.getInstance().setShowQuickRead(true);
        QuickReadNotifier.getInstance().startService();
        // Robolectric records service starts without running them, so the recorded intent is
        // checked and then used to build and start the service by hand.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(QuickReadService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(QuickReadService.class, start).create().startCommand(0, 1);
        assertTrue(PushDevice.advanceUntil(() -> headlines[0].equals(barText()), 30));
    }

    @Test
    public void barShowsTheHeadlineAndItsTapOpensTheArticle() throws Exception {
        startQuickRead();
        // The bar must be ongoing, so the user cannot swipe it away.
        assertTrue((bar().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent tap = PushDevice.tap(bar());
        assertEquals(NewsDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(headlines[0], ((NewsItem) tap.getParcelableExtra("news")).title);
        // The tap marks the article as opened from the notification.
        assertTrue(tap.getBooleanExtra("from_notify", false));
    }

    @Test
    public void screenOffShowsAStoredHeadlineOnTheLockScreen() throws Exception {
        startQuickRead();
        // Lock-screen news: on for this device in the remote config, and on in the user's settings.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.setRemoteValue("lock_screen_news_device", "{\"other\":true}");
        // An open activity is needed to pass to fetchRemoteConfig.
        Activity open = Robolectric.buildActivity(NotificationCenterActivity.class,
                new Intent().putExtra("ignore_status", true)).setup().get();
        RemoteConfigManager.fetchRemoteConfig(open);
        // Waits until the fetched remote value shows through in DynamicConfig, before the user
        // setting is switched on.
        assertTrue(AppHarness.waitUntil(() -> DynamicConfig.getInstance().isLockScreenNews(), 20000));
        QuickReadConfig.getInstance().setShowLockScreen(true);
        // The receiver is registered before the screen-off broadcast, or the broadcast would reach
        // nothing.
        ScreenReceiver.register(app);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent lock = null;
        // Polls for up to 20 s in 50 ms steps. Each round drains every recorded activity start and
        // keeps any LockScreenActivity intent, so unrelated starts cannot hide it.
        for (long end = System.currentTimeMillis() + 20000; lock == null && System.currentTimeMillis() < end; ) {
            AppHarness.runFor(50);
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (LockScreenActivity.class.getName().equals(i.getComponent().getClassName())) {
                    lock = i;
                }
            }
        }
        assertNotNull(lock);
        // The lock screen takes the last of the four headlines, not the one shown on the bar.
        assertEquals(headlines[3], lock.getStringExtra("title"));

        // The wallpaper service cannot run here: Robolectric 4.18.1's WallpaperManager on SDK 35
        // fails to load (its shadow names an SDK 36 class), so the screen goes without it.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, WallPaperService.class));
        Activity screen = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        AppHarness.runFor(500);
        TextView title = screen.findViewById(R.id.news_title);
        assertEquals(headlines[3], title.getText().toString());
        ((View) title.getParent()).performClick();
        AppHarness.runFor(500);
        // Tapping the title's parent row starts the article from the lock screen.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("lock_screen_news", false));
    }

    @Test
    public void keepAliveJobAndSyncAccountRestartQuickRead() throws Exception {
        // Quick read is enabled so that the app's start schedule sets up its keep-alive parts.
        QuickReadConfig.getInstance().setShowQuickRead(true);
        // A permission the manifest asks for, which the system grants at install.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        // What the app's start calls: the quick-read schedule (job, sync account, push pull).
        QuickReadNotifier.refreshNotification();
        // The condition never holds, so this just advances for the whole bound and lets the
        // scheduled work run.
        PushDevice.advanceUntil(() -> false, 6);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Exactly one pending job: the periodic, persisted quick-read job, which needs the boot
        // permission granted above.
        assertEquals(1, jobs.getAllPendingJobs().size());
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(QRJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic() && job.isPersisted());
        // One sync account of the app's account type must exist.
        assertEquals(1, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);

        // The quick-read service was stopped; the system runs the job.
        QuickReadNotifier.getInstance().stopService();
        // Empties the queue of recorded starts, so the next read sees only what the job starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the starts made so far
        }
        // The job is run as the system would run it; onStartJob gets null parameters.
        Robolectric.buildService(QRJobService.class).create().get().onStartJob(null);
        Intent restarted = shadowOf(app).getNextStartedService();
        assertNotNull(restarted);
        assertEquals(QuickReadService.class.getName(), restarted.getComponent().getClassName());
    }

    @Test
    public void refreshWithoutTheServerShowsTheNextStoredHeadline() throws Exception {
        startQuickRead();
        // With the server gone, the refresh can only use headlines stored earlier.
        server.stop();
        // The user taps "change" a moment later (the app takes taps within half a second as one).
        Thread.sleep(600);
        // The bar's RemoteViews are inflated into a real view tree, since a notification's buttons
        // cannot be clicked without one.
        View shown = bar().contentView.apply(app, new FrameLayout(app));
        shown.findViewById(R.id.refresh_layout).performClick();
        // Waits until the bar shows anything other than the first headline.
        assertTrue(PushDevice.advanceUntil(() -> barText() != null && !headlines[0].equals(barText()), 60));
        // The stored ones are taken last-stored first.
        assertEquals(headlines[3], barText());
    }
}
