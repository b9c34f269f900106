package com.belvalin.mvp.ui.main.newslist;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.beans.ChannelItem;
import com.belvalin.callback2.Callback;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.host.HostConfig;
import com.belvalin.host.HostSelector;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.net.ApiError;
import com.belvalin.news.NewsCategoryLoader;
import com.belvalin.mvp.ui.main.newslist.utils.RecNewsPreloader;
import com.belvalin.testing.AppHarness;
import com.belvalin.utils.ChannelManager;
import com.simple.database.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.StubServer;

/**
 * Test support for the feed tests: the server stand-in with the tests' data, a device registered
 * the way the language pick does it (language, hosts, device id, then the registration that the
 * list's first run also calls), and the main screen.
 */
final class FeedScreen {
    static final String DATA = "src/test/resources/server-data";

    private FeedScreen() {
    }

    /**
     * The server, on a freshly installed app: Robolectric starts each test with new files and
     * preferences, but the app's singletons (its open database, the channel lists, the preloaded
     * rows) live in static fields that outlast a test, so they are emptied here.
     */
    static StubServer startServer() throws Exception {
        DatabaseHelper.getInstance().clear();
        ChannelManager.instance = new ChannelManager();
        RecNewsPreloader.consumeRecNews().clear();
        return AppHarness.startServer(DATA, "");
    }

    /** The language pick's steps (SplashPresenter.setupUrl, device id), without registering. */
    static void pickLanguage(String language) {
        Context app = RuntimeEnvironment.getApplication();
        LanguageManager.getInstance().setLanguage(app, language);
        HostConfig.setHostUrl(HostSelector.getInstance().currentLanguageName(app));
        HostConfig.refreshUrls();
        DeviceUserStore.getInstance().generateDeviceId();
    }

    /** Picks English and registers the device; true once the server answered with channels. */
    static boolean register() {
        pickLanguage("en");
        final AtomicBoolean done = new AtomicBoolean();
        NewsCategoryLoader.fetchCategories(new Callback<List<ChannelItem>>() {
            @Override
            public void onResult(ApiError error, List<ChannelItem> channels) {
                done.set(error == null && channels != null && !channels.isEmpty());
            }
        });
        return AppHarness.waitUntil(done::get, 20000) && DeviceUserStore.getInstance().isRegistered();
    }

    static ActivityController<MainActivity> openMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        AppHarness.runFor(300);
        return main;
    }

    /** The texts of the visible rows of a list (the refresh header's row left out). */
    static String rowTexts(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (list.getChildAdapterPosition(row) <= 0) continue;
            collect(row, out);
            out.append('\n');
        }
        return out.toString();
    }

    static void collect(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
