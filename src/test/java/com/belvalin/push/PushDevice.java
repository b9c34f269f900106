package com.belvalin.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.belvalin.api.ApiFactory;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.push.PushConfig;
import com.belvalin.mvp.ui.push.PushNewsCache;
import com.belvalin.push.common.NotificationDialogs;
import com.belvalin.push.common.handler.CommentPushHandler;
import com.belvalin.push.common.handler.DefaultPushHandler;
import com.belvalin.push.common.handler.NewsPushHandler;
import com.belvalin.push.common.handler.TopicPushHandler;
import com.belvalin.push.common.handler.UpdatePushHandler;
import com.belvalin.push.common.queue.PendingPushManager;
import com.belvalin.push.common.token.PushTokenBinder;
import com.belvalin.push.gcm.FCMessagingService;
import com.belvalin.quickread.NotifyPrefs;
import com.belvalin.quickread.QRJobService;
import com.belvalin.quickread.QuickReadNotifier;
import com.belvalin.quickread.QuickReadScheduler;
import com.belvalin.quickread.receiver.ScreenReceiver;
import com.belvalin.testing.AppHarness;
import com.belvalin.utils.ActivityStack;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.toast.FastClickUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.simple.database.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;
import me.leolin.shortcutbadger.ShortcutBadger;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.StubServer;

/**
 * Test support for the push and background tests: a fresh process's singletons, the server
 * stand-in, a device registered in English the way the language pick does it, messages handed to
 * the push stand-in, and plain HTTP calls to the server as the registered user.
 */
final class PushDevice {
    private PushDevice() {
    }

    /**
     * Starts the server and registers this device with it, as the first run's language pick does.
     * First drops the singletons an earlier test's Application left behind (one process per app),
     * and the rows it left (DatabaseHelper.clear, as on a language change).
     */
    static StubServer start() throws Exception {
        for (Class<?> c : new Class<?>[] {NewsPushHandler.class, CommentPushHandler.class,
                DefaultPushHandler.class, UpdatePushHandler.class, PendingPushManager.class,
                QuickReadNotifier.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(TopicPushHandler.class, "instance", null);
        ScreenReceiver screen = ReflectionHelpers.getStaticField(ScreenReceiver.class, "registered");
        if (screen != null) {
            try {
                RuntimeEnvironment.getApplication().unregisterReceiver(screen);
            } catch (IllegalArgumentException registeredByAnEarlierApp) {
                // an earlier test's Application holds it
            }
        }
        ReflectionHelpers.setStaticField(ScreenReceiver.class, "registered", null);
        ReflectionHelpers.setStaticField(PushNewsCache.class, "pushIds", new LinkedList<String>());
        ReflectionHelpers.setStaticField(PushConfig.class, "cachedPullTime", 0L);
        ReflectionHelpers.setStaticField(PushConfig.class, "cachedPullInterval", 0);
        ReflectionHelpers.setStaticField(QuickReadScheduler.class, "lastScheduleTime", -1L);
        ReflectionHelpers.setStaticField(QuickReadNotifier.class, "lastRefreshTime", -1L);
        ReflectionHelpers.setStaticField(NotificationDialogs.class, "notificationManager", null);
        NotificationDialogs.dismissAll();
        ActivityStack.getActivities().clear();
        ReflectionHelpers.setStaticField(NotifyPrefs.class, "lastRefreshTime", 0L);
        ReflectionHelpers.setStaticField(FastClickUtils.class, "lastTapTime", -1L);
        ReflectionHelpers.setStaticField(QRJobService.class, "enabled", true);
        ReflectionHelpers.setStaticField(ShortcutBadger.class, "sShortcutBadger", null);
        DeviceInfo.clearCachedNetworkInfo();
        for (PushTokenBinder binder : PushTokenBinder.values()) {
            ReflectionHelpers.setField(binder, "registering", false);
        }
        EventBus.getDefault().removeAllStickyEvents();
        ReflectionHelpers.setStaticField(MainActivity.class, "instance", null);
        MainActivity.isActive = false;
        MainActivity.isBusy = false;
        // The lifecycle tracker follows the first Application only; a new process starts here.
        BelvaLinApp.appInBackground = false;
        Context app = RuntimeEnvironment.getApplication();
        if (!AppHarness.waitUntil(DatabaseHelper::isReady, 20000)) {
            throw new AssertionError("no database");
        }
        DatabaseHelper.getInstance().clear();
        StubServer server = AppHarness.startServer("src/test/resources/server-data", "");
        LanguageManager.getInstance().saveLanguage(app, "en");
        final boolean[] done = {false};
        ApiFactory.createUserApi().registerUser((error, channels) -> done[0] = true);
        if (!AppHarness.waitUntil(() -> done[0], 20000) || !DeviceUserStore.getInstance().isRegistered()) {
            throw new AssertionError("registration failed");
        }
        return server;
    }

    /**
     * Stops the server and leaves no state of this test's process to the next test: the cached
     * network type, bus hand-overs, open screens, the remote lock-screen value handed in.
     */
    static void stop(StubServer server) {
        server.stop();
        DeviceInfo.clearCachedNetworkInfo();
        EventBus.getDefault().removeAllStickyEvents();
        ActivityStack.getActivities().clear();
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.setRemoteValue("lock_screen_news_device", "");
        // The quick-read notifier is let go, as its service's destroy does: its refresh and image
        // threads then post nothing into the next test's notifications.
        QuickReadNotifier notifier = ReflectionHelpers.getStaticField(QuickReadNotifier.class, "instance");
        if (notifier != null) notifier.release();
    }

    /** A push as the server composed it (from its pull answer), as a data message in English. */
    static Map<String, String> message(StubServer server, String pushId) throws Exception {
        JSONObject pulled = call(server, "GET", "/v2/apps/efficientpush/", null);
        for (String kind : new String[] {"efficient", "latency"}) {
            JSONArray pushes = pulled.getJSONArray(kind);
            for (int i = 0; i < pushes.length(); i++) {
                JSONObject p = pushes.getJSONObject(i);
                if (p.getString("push_id").equals(pushId)) {
                    Map<String, String> data = new HashMap<>();
                    for (Iterator<String> keys = p.keys(); keys.hasNext(); ) {
                        String k = keys.next();
                        data.put(k, String.valueOf(p.get(k)));
                    }
                    data.put("language", "en");
                    return data;
                }
            }
        }
        throw new AssertionError("the server has no push " + pushId);
    }

    /**
     * Hands a data message to the app's messaging service, and lets the push queue's 10 s pass.
     * On a phone the image the service starts loading is in by then; the test clock jumps, so the
     * test waits for it first.
     */
    static void deliver(Map<String, String> data) {
        Intent intent = FirebaseMessagingService.messageIntent(RuntimeEnvironment.getApplication(), data);
        Robolectric.buildService(FCMessagingService.class, intent).create().startCommand(0, 1);
        String image = data.get("img_url");
        if (image != null) {
            AppHarness.waitUntil(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(image,
                    ImageLoader.getInstance().getMemoryCache()).isEmpty(), 20000);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /** Waits for the count of posted notifications to reach n; answers the newest. */
    static Notification waitForNotifications(int n) {
        if (!AppHarness.waitUntil(() -> notifications().size() >= n, 20000)) {
            throw new AssertionError("notifications: " + notifications().size() + ", expected " + n);
        }
        List<Notification> all = notifications();
        return all.get(all.size() - 1);
    }

    /** What tapping the notification would start or send. */
    static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * Lets the app's clock run, a second at a time (with a moment for other threads), until the
     * condition holds; false when it still does not after the given seconds.
     */
    static boolean advanceUntil(Callable<Boolean> condition, int seconds) throws Exception {
        for (int i = 0; i <= seconds; i++) {
            if (condition.call()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        return condition.call();
    }

    /** A home screen that shows badge counts, as phones' launchers do (by the badge broadcast). */
    static void installBadgingLauncher() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                resolveInfo("Home"));
        pm.addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"),
                resolveInfo("BadgeReceiver"));
    }

    private static ResolveInfo resolveInfo(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.launcher";
        info.activityInfo.name = "com.example.launcher." + name;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.example.launcher";
        return info;
    }

    /** The badge count the launcher was last told, or -1. */
    static int badge() {
        int count = -1;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
                count = i.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    /** Runs what is due on the main looper, and lets other threads' answers come back. */
    static void advanceUntilIdle() {
        AppHarness.runFor(300);
    }

    /** Waits for the app to start an activity with the action; answers its intent. */
    static Intent nextStartedActivity(String action) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = {null};
        advanceUntil(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (action.equals(i.getAction())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, 60);
        if (found[0] == null) {
            throw new AssertionError("no activity started for " + action);
        }
        return found[0];
    }

    /** The texts of the posted notifications. */
    static List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        for (Notification n : notifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    /** A call to the server as this device's user; answers the JSON body. */
    static JSONObject call(StubServer server, String method, String path, String body) throws Exception {
        return call(server, DeviceUserStore.getInstance().getUser().token, method, path, body);
    }

    /** A call to the server as the user of the token; answers the JSON body. */
    static JSONObject call(StubServer server, String token, String method, String path, String body) throws Exception {
        return new JSONObject(AppHarness.http(method, server.getBaseUrl() + path, token, body));
    }

    /** True while the server still offers the push to this user (it is dropped once confirmed). */
    static boolean offered(StubServer server, String pushId) throws Exception {
        return call(server, "GET", "/v2/apps/efficientpush/", null).toString().contains("\"push_id\":\"" + pushId + "\"");
    }
}

