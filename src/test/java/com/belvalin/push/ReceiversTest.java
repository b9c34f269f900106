/*
 * Drives the app's broadcast receivers under Robolectric against a stub server that PushDevice
 * starts before each test and stops after it. Each test sends a broadcast or fires a
 * PendingIntent, advances the main looper with PushDevice.advanceUntilIdle or advanceUntil, and
 * then checks what the shadows recorded: started services, scheduled alarms, posted notifications,
 * the launcher badge and started activities. The two update tests share installerReads. It checks
 * the install intent's URI and read grant, then counts the bytes behind the URI so the total can
 * be compared with the APK file the server serves.
 */
package com.belvalin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvalin.alive.GcmNannyService;
import com.belvalin.channel.filter.OfflineChannelStore;
import com.belvalin.config.QuickReadConfig;
import com.belvalin.network.NetworkManager;
import com.belvalin.quickread.QuickReadService;
import com.belvalin.receiver.update.DownloadApkReceiver;
import com.belvalin.receiver.update.InstallApkReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import backend.StubServer;

/**
 * The broadcast receivers and what their code does: boot, the offline-mode alarm, the install
 * referrer, a dismissed push (with the launcher badge), and the app update from its check or
 * push to the install screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * Started fresh for each test; PushDevice.message, PushDevice.call and tearDown all reach this
     * instance.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = PushDevice.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        PushDevice.stop(server);
    }

    /**
     * Drains the shadow application's queue of started-service intents, so each call returns only
     * the services started since the last drain. Only class names are kept, so a service started
     * twice appears once.
     */
    private Set<String> startedServices() {
        Set<String> names = new HashSet<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void bootStartsTheKeepAliveServiceAndQuickRead() throws Exception {
        // Switched on before the broadcast so the boot path runs with the quick-read setting
        // enabled; the config is a singleton, so the value stays for the rest of the process.
        QuickReadConfig.getInstance().setShowQuickRead(true);
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // Receivers run on the main looper, so nothing is handled until it is advanced.
        PushDevice.advanceUntilIdle();
        Set<String> started = startedServices();
        assertTrue(started.toString(), started.contains(GcmNannyService.class.getName()));
        assertTrue(started.toString(), started.contains(QuickReadService.class.getName()));
    }

    @Test
    public void offlineModeEndsAtItsAlarm() throws Exception {
        // What the offline download does when it is done: offline mode, and its end a day later.
        NetworkManager.getInstance().setOffline(true);
        OfflineChannelStore.getInstance().scheduleOfflineAlarm(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The gap from now to the trigger time must exceed 23 hours (23 * 60 * 60 * 1000 =
        // 82,800,000 ms), which leaves room for time spent between scheduling and this check while
        // still telling a day-long alarm from a short one.
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() > 23 * 60 * 60 * 1000L);

        // Sending the alarm's PendingIntent directly delivers what the alarm would deliver,
        // without moving the clock a day ahead.
        alarm.operation.send();
        PushDevice.advanceUntilIdle();
        assertFalse(NetworkManager.getInstance().isOffline());
        // After the receiver ends offline mode, no further alarm is left queued.
        assertEquals(null, alarms.getNextScheduledAlarm());
    }

    @Test
    public void dismissedPushIsClearedFromTheBadge() throws Exception {
        // The badging launcher is installed before delivery, so the count written when the
        // notification is posted is what PushDevice.badge() reads.
        PushDevice.installBadgingLauncher();
        PushDevice.deliver(PushDevice.message(server, "9003"));
        Notification n = PushDevice.waitForNotifications(1);
        // advanceUntil keeps advancing until the condition holds and returns false once its bound
        // runs out, which fails the assert.
        assertTrue(PushDevice.advanceUntil(() -> PushDevice.badge() == 1, 10));

        // Sending deleteIntent delivers the same intent the system sends when the user swipes the
        // notification away.
        n.deleteIntent.send();
        assertTrue(PushDevice.advanceUntil(() -> PushDevice.badge() == 0, 10));
    }

    @Test
    public void updateCheckDownloadsTheReleaseAndOffersItsInstall() throws Exception {
        // The pull starts the update check; the download and its notification follow
        // asynchronously, hence the much larger bound of 300 below.
        PushPullTest.pull();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(PushDevice.advanceUntil(() -> shadowOf(nm).getNotification(439041126) != null, 300));
        // PushDevice.tap resolves the notification's content intent into the Intent it would
        // deliver, here a broadcast to InstallApkReceiver.
        Intent tap = PushDevice.tap(shadowOf(nm).getNotification(439041126));
        assertEquals(InstallApkReceiver.class.getName(), tap.getComponent().getClassName());
        String text = String.valueOf(shadowOf(nm).getNotification(439041126).extras.getCharSequence(Notification.EXTRA_TEXT));
        // Only the end of the text is fixed: a space and then the downloaded tip string, whatever
        // precedes it.
        assertTrue(text, text.endsWith(" " + app.getString(com.belvalin.res.R.string.apk_downloaded_tip)));

        shadowOf(nm).getNotification(439041126).contentIntent.send();
        // Waits for an activity start with ACTION_VIEW, which is the request to the package
        // installer.
        Intent install = PushDevice.nextStartedActivity(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Equal length with the file on disk shows the whole APK arrived and can be read through
        // the granted URI.
        assertEquals(new File("src/test/resources/server-data/static/news-2.0.apk").length(), installerReads(install));
    }

    /** The installer gets a content URI, and the grant to read it, from Android 7 on. */
    private long installerReads(Intent install) throws Exception {
        // Fails if the install intent carries a file URI or lacks the read flag, because the
        // installer runs in another app.
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reads one byte at a time until read returns -1, so the count is the full stream length;
        // try-with-resources closes the stream even when a read throws.
        long length = 0;
        try (java.io.InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            while (in.read() >= 0) length++;
        }
        return length;
    }

    @Test
    public void installTapBeforeAnyDownloadStartsNoInstaller() {
        // Sends the action and explicit component the install notification uses, with no download
        // done; the only check is that no activity start is recorded.
        app.sendBroadcast(new Intent(app, InstallApkReceiver.class).setAction("com.install.apk"));
        PushDevice.advanceUntilIdle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updatePushOnMobileDataDownloadsAndInstallsOnTap() throws Exception {
        // On Wi-Fi the app fetches a release by itself; on mobile data it asks first.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so it is written by reflection; getTypeName on this
        // object then returns MOBILE.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The active network, the mobile slot and a disconnected Wi-Fi slot are all set, so any of
        // these ConnectivityManager queries reports mobile data without Wi-Fi.
        cm.setActiveNetworkInfo(mobile);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The connectivity broadcast lets the app's receivers take in the new network state before
        // the push arrives.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        PushDevice.advanceUntilIdle();
        // The release description is fetched as version code 1 would see it and then passed
        // unchanged through the push as app_info.
        JSONObject release = PushDevice.call(server, "GET", "/v1/apps/update/?vcode=1", null);
        Map<String, String> message = new HashMap<>();
        message.put("push_id", "9401");
        message.put("type", "download");
        message.put("title", "BelvaLin 2.0 is here");
        message.put("language", "en");
        message.put("app_info", release.toString());
        PushDevice.deliver(message);
        Notification n = PushDevice.waitForNotifications(1);
        // On mobile data the push posts an ongoing notification, and its tap goes to
        // DownloadApkReceiver rather than straight to the installer.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(DownloadApkReceiver.class.getName(), PushDevice.tap(n).getComponent().getClassName());

        n.contentIntent.send();
        Intent install = PushDevice.nextStartedActivity(Intent.ACTION_VIEW);
        assertEquals(new File("src/test/resources/server-data/static/news-2.0.apk").length(), installerReads(install));
        // The server keeps the set of pushes this user confirmed: the app's 9401, then 9003 here.
        assertEquals(2, PushDevice.call(server, "POST", "/v1/apps/fatpushconfirm/",
                "{\"push_id\":\"9003\"}").getInt("confirmed"));
    }
}
