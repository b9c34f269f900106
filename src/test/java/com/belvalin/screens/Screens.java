package com.belvalin.screens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belvalin.beans.ChannelItem;
import com.belvalin.mvp.ui.splash.contract.SplashView;
import com.belvalin.mvp.ui.splash.presenter.SplashPresenter;
import com.belvalin.testing.AppHarness;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.StubServer;

/**
 * Test support for the secondary screens: a registered device, made the way the first run makes
 * it (SplashPresenter's language pick without the dialog), and small readers of what is shown.
 */
final class Screens {
    private Screens() {
    }

    /** Starts the server on the tests' data and registers the device in the given language. */
    static StubServer registered(String language) throws Exception {
        return registered(language, "src/test/resources/server-data");
    }

    /** The same on another data folder. */
    static StubServer registered(String language, String dataDir) throws Exception {
        freshProcess();
        StubServer server = AppHarness.startServer(dataDir, "en".equals(language) ? "" : "/" + language);
        final boolean[] done = {false};
        Activity host = open(Activity.class, null);
        SplashPresenter presenter = new SplashPresenter();
        // The presenter holds its view weakly, as an activity would be held: keep it here.
        SplashView view = new SplashView() {
            public void setChannels(List<ChannelItem> channels) {
                done[0] = true;
            }

            public void showAd() {
            }

            public void hideAd() {
                done[0] = true;
            }

            public void finish() {
            }
        };
        presenter.attach(host, view);
        presenter.selectLanguage(language, false);
        assertTrue("registration answered", AppHarness.waitUntil(() -> done[0] && view != null, 20000));
        assertTrue("registered", com.belvalin.config.DeviceUserStore.getInstance().isRegistered());
        presenter.detach();
        closeAll();
        // the splash marks the app active as it hands on to the next screen
        com.belvalin.app.state.StatusHolder.getInstance().markActive();
        return server;
    }

    private static final List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    /** Starts an activity as Android would (created, started, resumed, visible); closeAll ends it. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    /** The system recreates an open activity, as after a configuration change; returns the new one. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T recreate(T activity) {
        for (org.robolectric.android.controller.ActivityController<?> c : opened) {
            if (c.get() == activity) return (T) c.recreate().get();
        }
        throw new AssertionError("not opened: " + activity);
    }

    /** Ends the activities the test opened, so none stays subscribed to the app's event bus. */
    static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                org.robolectric.android.controller.ActivityController<?> c = opened.get(i);
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        opened.clear();
    }

    /** Runs the main looper, its clock moving on, until the condition holds or the time is up. */
    static boolean await(java.util.concurrent.Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            AppHarness.runFor(20);
            try {
                if (Boolean.TRUE.equals(condition.call())) return true;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /**
     * Each test is a fresh start of the app, but the JVM keeps the app's static state from the
     * tests before: drop the in-memory copies that a new process would not have.
     */
    private static void freshProcess() {
        org.robolectric.util.ReflectionHelpers.setField(com.belvalin.config.AutoLocationStore.getInstance(), "autoLocationStatus", "");
        org.robolectric.util.ReflectionHelpers.setStaticField(com.belvalin.utils.toast.LocationNewsManager.class, "instance", null);
        // the event bus's main-thread poster stays marked busy when a test ends before the main
        // looper ran its message, and then hands no more events from other threads to the main thread
        org.robolectric.util.ReflectionHelpers.setStaticField(de.greenrobot.event.EventBus.class, "defaultInstance", null);
    }

    /**
     * The page calls a bridge method as its script does (Robolectric's WebView runs no script): a
     * prompt to the page's chrome client. Returns the answer the page would get, if any.
     */
    static String callPage(android.webkit.WebView page, String method, String args, int id) throws Exception {
        return callPage(page, method, args, id, 10000);
    }

    /** The same, waiting at most the given time for the answer. */
    static String callPage(android.webkit.WebView page, String method, String args, int id, long waitMs) throws Exception {
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = java.lang.reflect.Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[] {receiverType}, (p, m, a) -> null);
        android.webkit.JsPromptResult result = org.robolectric.util.ReflectionHelpers.callConstructor(android.webkit.JsPromptResult.class,
                new org.robolectric.util.ReflectionHelpers.ClassParameter(receiverType, receiver));
        String message = new org.json.JSONObject().put("method", method).put("args", new org.json.JSONObject(args)).put("id", id).toString();
        assertTrue(shadowOf(page).getWebChromeClient().onJsPrompt(page, page.getUrl(), "jsbridge:" + message, "", result));
        String prefix = "JSBridge.onResult(" + id + ",";
        await(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith(prefix), waitMs);
        String answer = String.valueOf(shadowOf(page).getLastEvaluatedJavascript());
        return answer.startsWith(prefix) ? answer.substring(prefix.length()) : "";
    }

    static String screen(Activity activity) {
        return AppHarness.texts(activity.getWindow().getDecorView());
    }

    /** The text of the last toast shown, plain or in the app's own toast view. */
    static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return "";
        if (toast.getView() != null) return AppHarness.texts(toast.getView()).replaceAll("^\\[|\\] $", "");
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? "" : text.toString();
    }

    /** The next activity the given one started (null when none). */
    static Intent started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // a permission request shows the system's prompt, not a screen of the app
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** A GET to the server, as the given user when a token is given. */
    static String get(String url, String token) throws Exception {
        return AppHarness.http("GET", url, token, null);
    }

    /** The registered user's token. */
    static String token() {
        return com.belvalin.session.UserSession.getInstance().getUser().token;
    }
}
