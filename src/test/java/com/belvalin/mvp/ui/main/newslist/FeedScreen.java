package com.belvalin.mvp.ui.main.newslist;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.beans.NewsItem;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.facebook.User;
import com.belvalin.host.HostConfig;
import com.belvalin.host.HostSelector;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.adapter.ChannelPagerAdapter;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.mvp.ui.main.newslist.utils.RecNewsPreloader;
import com.belvalin.mvp.ui.main.presenter.LanguagePresenter;
import com.belvalin.res.R;
import com.belvalin.session.UserSession;
import com.belvalin.testing.AppHarness;
import com.belvalin.utils.ChannelManager;
import com.simple.database.DatabaseHelper;
import com.simple.mvp.BaseView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.StubServer;

/**
 * Test support for the feed tests: the server stand-in with the tests' data, a device registered
 * the way the language pick does it (language, hosts, device id, then the registration that the
 * list's first run also calls), and the main screen.
 */
public final class FeedScreen {
    static final String DATA = "src/test/resources/server-data";
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private FeedScreen() {
    }

    /**
     * The server, on a freshly installed app: Robolectric starts each test with new files and
     * preferences, but the app's singletons (its open database, the channel lists, the preloaded
     * rows, the signed-in user) live in static fields that outlast a test, so they are emptied here.
     */
    public static StubServer startServer() throws Exception {
        DatabaseHelper.getInstance().clear();
        ChannelManager.instance = new ChannelManager();
        RecNewsPreloader.consumeRecNews().clear();
        UserSession.getInstance().clearUser();
        return AppHarness.startServer(DATA, "");
    }

    /** The language pick's steps (SplashPresenter.setupUrl, device id), without registering. */
    public static void pickLanguage(String language) {
        Context app = RuntimeEnvironment.getApplication();
        LanguageManager.getInstance().setLanguage(app, language);
        HostConfig.setHostUrl(HostSelector.getInstance().currentLanguageName(app));
        HostConfig.refreshUrls();
        DeviceUserStore.getInstance().generateDeviceId();
    }

    /**
     * Picks English and registers the device as the language pick does (LanguagePresenter, which
     * also stores the channels it answers); true once registered.
     */
    public static boolean register() {
        pickLanguage("en");
        final AtomicBoolean done = new AtomicBoolean();
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        LanguagePresenter registration = new LanguagePresenter();
        BaseView view = new BaseView() {
        };
        registration.attach(host.get(), view); // held weakly by the presenter: kept alive below
        registration.setLanguageListener(new LanguagePresenter.LanguageListener() {
            @Override
            public void onLanguageChanged(String language, User user) {
                done.set(true);
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onRetry() {
            }
        });
        registration.registerAndFetchCategory(false, "en", LanguagePresenter.WELCOME_PAGE);
        boolean registered = AppHarness.waitUntil(done::get, 20000) && DeviceUserStore.getInstance().isRegistered();
        registration.detach();
        host.pause().stop().destroy();
        return registered && view != null;
    }

    public static ActivityController<MainActivity> openMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        opened.add(main);
        AppHarness.runFor(300);
        return main;
    }

    /** Closes the screens a test opened (so none stays subscribed to the app's events), then the server. */
    public static void finish(StubServer server) {
        for (ActivityController<?> screen : opened) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the test itself
            }
        }
        opened.clear();
        server.stop();
    }

    /** The Home tab's channel pages. */
    public static ChannelPagerAdapter pages(Activity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        return (ChannelPagerAdapter) pager.getAdapter();
    }

    /** The Home tab's list in view once its first row is a server article. */
    public static BaseNewsListFragment waitForList(Activity main) {
        final BaseNewsListFragment list = (BaseNewsListFragment) pages(main).getCurrentFragment();
        assertTrue(AppHarness.waitUntil(() -> list.getAdapter().getItemCount() > 1
                && list.getAdapter().getItems().get(0).newsId.startsWith("e"), 20000));
        AppHarness.runFor(300);
        return list;
    }

    /** A registered device's main screen, with the For-you list loaded. */
    public static BaseNewsListFragment openForYou() {
        assertTrue(register());
        return waitForList(openMain().get());
    }

    /** The holder showing the list's item at index (its row is one further, after the header). */
    public static RecyclerView.ViewHolder holderOf(BaseNewsListFragment list, int index) {
        RecyclerView view = list.getRecyclerView();
        view.scrollToPosition(index + 1);
        AppHarness.runFor(100);
        return view.findViewHolderForAdapterPosition(index + 1);
    }

    public static List<String> ids(BaseNewsListFragment list) {
        List<String> out = new ArrayList<>();
        for (NewsItem item : list.getAdapter().getItems()) out.add(item.newsId);
        return out;
    }

    /** What the server answers the signed-in device for a path such as "/v4/articles/article/e1/". */
    public static String serverGet(StubServer server, String path) throws Exception {
        return AppHarness.http("GET", server.getBaseUrl() + path, UserSession.getInstance().getUser().token, null);
    }

    /** What the server answers the signed-in device's POST of a JSON body. */
    public static String serverPost(StubServer server, String path, String json) throws Exception {
        return serverPost(server, path, UserSession.getInstance().getUser().token, json);
    }

    /** What the server answers a POST of a JSON body by the user of the token (none: null). */
    public static String serverPost(StubServer server, String path, String token, String json) throws Exception {
        return AppHarness.http("POST", server.getBaseUrl() + path, token, json);
    }

    /** The texts of the visible rows of a list (the refresh header's row left out). */
    public static String rowTexts(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (list.getChildAdapterPosition(row) <= 0) continue;
            out.append(AppHarness.texts(row));
            out.append('\n');
        }
        return out.toString();
    }
}
