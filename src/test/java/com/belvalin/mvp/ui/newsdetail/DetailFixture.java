package com.belvalin.mvp.ui.newsdetail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvalin.api.ArticleApi;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.callback2.NewsListCallback;
import com.belvalin.mvp.ui.main.presenter.LanguagePresenter;
import com.belvalin.language.LanguageManager;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.facebook.User;
import com.simple.mvp.BaseView;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailPresenter;
import com.belvalin.net.ApiError;
import com.belvalin.testing.AppHarness;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import backend.StubServer;

/**
 * The detail tests' start: the server stand-in with the tests' data, an English device registered
 * the way the first run registers it, a channel's list loaded as the list screen loads it, and an
 * item of it opened the way a list opens it.
 */
final class DetailFixture {
    private DetailFixture() {
    }

    static StubServer startRegistered() throws Exception {
        // Each test has its own data folder: the support FileProvider's path cache (static) is
        // dropped, as a new process would start without it.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
        StubServer server = AppHarness.startServer("src/test/resources/server-data", "");
        reregister();
        return server;
    }

    /** Registration of the first run, against the server the app points at. */
    static void reregister() {
        // The language pick of the first run, as SplashPresenter.selectLanguage goes: the language
        // and its hosts, the device id, registration, then the channels it gave.
        LanguageManager.getInstance().setLanguage(RuntimeEnvironment.getApplication(), "en");
        DeviceUserStore.getInstance().generateDeviceId();
        Activity welcome = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<Object> done = new AtomicReference<>();
        LanguagePresenter presenter = new LanguagePresenter();
        BaseView view = new BaseView() {
        };
        presenter.attach(welcome, view);
        presenter.setLanguageListener(new LanguagePresenter.LanguageListener() {
            @Override
            public void onLanguageChanged(String newLanguage, User user) {
                done.set(newLanguage);
            }

            @Override
            public void onCancelled() {
                done.set("cancelled");
            }

            @Override
            public void onRetry() {
            }
        });
        presenter.registerAndFetchCategory(false, "en", LanguagePresenter.WELCOME_PAGE);
        if (!waitFor(() -> done.get() != null, 20000) || !"en".equals(done.get())) {
            throw new AssertionError("no registration: " + done.get());
        }
        presenter.detach();
        java.lang.ref.Reference.reachabilityFence(view);
    }

    /** The first page of a channel, as the list screen asks for it. */
    static List<NewsItem> list(String category) {
        final AtomicReference<List<NewsItem>> items = new AtomicReference<>();
        new ArticleApi().loadNextPage(-1, category, new NewsListCallback() {
            @Override
            public void onResult(ApiError error, List<NewsItem> data) {
                items.set(data);
            }
        });
        if (!AppHarness.waitUntil(() -> items.get() != null, 20000)) throw new AssertionError("no list for " + category);
        return items.get();
    }

    static NewsItem item(String category, String id) {
        for (NewsItem item : list(category)) {
            if (id.equals(item.newsId)) return item;
        }
        throw new AssertionError(id + " not in " + category);
    }

    /** The main screen, as the start goes on to it after registration. */
    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the row of the main screen's news list that shows the title; returns the intent it starts. */
    static Intent tapInList(final MainActivity main, final String title) {
        final View[] row = new View[1];
        boolean shown = waitFor(() -> (row[0] = findRow(main.getWindow().getDecorView(), title)) != null, 20000);
        if (!shown) throw new AssertionError(title + " not in the list: " + texts(main.getWindow().getDecorView()));
        row[0].performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static View findRow(View view, String title) {
        if (view instanceof RecyclerView && view.isShown()) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains("[" + title + "]")) return list.getChildAt(i);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRow(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the item as a list's action bar does; returns the intent of the screen it starts. */
    static Intent openIntent(Activity list, NewsItem item) {
        NewsDetailPresenter.jumpToDetailActivity(list, 0, item, "main");
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * Runs the main looper, its clock moving on as a device's does (so delayed tasks and
     * animations run), until the condition holds; false when the time is up.
     */
    static boolean waitFor(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                if (Boolean.TRUE.equals(condition.call())) return true;
                Thread.sleep(10);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /** An app installed on the device (WhatsApp, Facebook...) that takes shared text and images. */
    static void installSharingApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName share = new ComponentName(packageName, packageName + ".ShareActivity");
        pm.addActivityIfNotPresent(share);
        for (String type : new String[]{"text/plain", "image/*"}) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType(type);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new AssertionError(e);
            }
            pm.addIntentFilterForActivity(share, filter);
        }
    }

    /**
     * Waits until the screen shows the image, then puts an ARGB_8888 copy of it in the image
     * loader's memory cache under the keys it holds it by. The share card is drawn from the loaded
     * image, and Robolectric's legacy canvas can't draw the RGB_565 bitmaps the app's loader decodes.
     */
    static void keepShownImageAsArgb(String imageUrl) {
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        if (!waitFor(() -> !MemoryCacheUtils.findCacheKeysForImageUri(imageUrl, cache).isEmpty(), 20000)) {
            throw new AssertionError(imageUrl + " not shown");
        }
        for (String key : MemoryCacheUtils.findCacheKeysForImageUri(imageUrl, cache)) {
            cache.put(key, cache.get(key).copy(Bitmap.Config.ARGB_8888, false));
        }
    }

    /** The last article screen opened, to drive its lifecycle. */
    static ActivityController<NewsDetailActivity> article;

    /** Opens the item of a channel's list on the article screen and waits for its page. */
    static NewsDetailActivity openArticle(String category, String id) {
        MainActivity main = main();
        Intent intent = openIntent(main, item(category, id));
        article = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
        NewsDetailActivity activity = article.get();
        final WebView quick = activity.headerView.getDetailQuickView();
        if (!waitFor(() -> shadowOf(quick).getLastLoadDataWithBaseURL() != null, 20000)) throw new AssertionError("no page");
        return activity;
    }

    /** As openArticle; the page then reports it is drawn, so the parts below it show. */
    static NewsDetailActivity openDrawn(String category, String id) {
        NewsDetailActivity activity = openArticle(category, id);
        WebView quick = activity.headerView.getDetailQuickView();
        callPage(quick, "__ready__", null, 0);
        callPage(quick, "webviewPageDone", null, 0);
        waitFor(() -> false, 1000);
        return activity;
    }

    /** Whether a toast (the app's toasts have their own view) has shown the text. */
    static boolean toastShown(String text) {
        for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null && texts(toast.getView()).contains("[" + text + "]")) return true;
        }
        return false;
    }

    /** The next screen the app started, from any of its screens. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A call of the page's script, made as JSBridge.js makes it: a prompt to the chrome client. */
    static String callPage(WebView view, String method, String args, int id) {
        final String[] answer = new String[1];
        Object receiver = Proxy.newProxyInstance(JsResult.class.getClassLoader(),
                new Class<?>[]{ReflectionHelpers.loadClass(JsResult.class.getClassLoader(), "android.webkit.JsResult$ResultReceiver")},
                (proxy, m, a) -> null);
        JsPromptResult result = ReflectionHelpers.callConstructor(JsPromptResult.class,
                ReflectionHelpers.ClassParameter.from(receiver.getClass().getInterfaces()[0], receiver));
        String message = "jsbridge:{\"method\":\"" + method + "\",\"args\":" + (args == null ? "{}" : args) + ",\"id\":" + id + "}";
        shadowOf(view).getWebChromeClient().onJsPrompt(view, view.getUrl(), message, "", result);
        return result.getStringResult();
    }

    /** The answer the app gave the page for call id, once it has given one. */
    static String pageAnswer(WebView view, int id) {
        String js = shadowOf(view).getLastEvaluatedJavascript();
        return js != null && js.startsWith("JSBridge.onResult(" + id + ",") ? js : null;
    }

    /** The texts a view shows, its children's included. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** The first view of the type in the tree, or null. */
    static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown TextView with that text, or null. */
    static TextView findText(View view, String text) {
        if (view == null || !view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The article as the server now gives it to this device's user (likes, favourite, follow). */
    static JSONObject article(StubServer server, String id) throws Exception {
        return new JSONObject(http("GET", server.getBaseUrl() + "/v4/articles/news/" + id + "/", null));
    }

    /** A call to the server as this device's user. */
    static String http(String method, String url, String body) throws Exception {
        return AppHarness.http(method, url, DeviceUserStore.getInstance().getUser().token, body);
    }
}
