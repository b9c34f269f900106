package com.belvalin.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belvalin.config.DeviceUserStore;
import com.belvalin.facebook.User;
import com.belvalin.host.HostConfig;
import com.belvalin.host.HostSelector;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.presenter.LanguagePresenter;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;
import com.ashokvarma.bottomnavigation.NavigationBar;
import com.simple.mvp.BaseView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Test support for the video tests: the first run's registration as the splash screen's
 * presenter runs it (language, device id, LanguagePresenter), and reading what a view shows.
 */
final class VideoFixture {
    private VideoFixture() {
    }

    /** Registers the device with the server in the given language, as the first run does. */
    static void register(String language) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LanguageManager.getInstance().setLanguage(host, language);
        HostConfig.setHostUrl(HostSelector.getInstance().currentLanguageName(host));
        HostConfig.refreshUrls();
        DeviceUserStore.getInstance().generateDeviceId();
        LanguagePresenter presenter = new LanguagePresenter();
        // the presenter holds its view weakly
        BaseView view = new BaseView() {
        };
        presenter.attach(host, view);
        final boolean[] registered = {false};
        presenter.setLanguageListener(new LanguagePresenter.LanguageListener() {
            @Override
            public void onLanguageChanged(String newLanguage, User user) {
                registered[0] = true;
            }

            @Override
            public void onCancelled() {
                throw new AssertionError("registration failed");
            }

            @Override
            public void onRetry() {
            }
        });
        presenter.registerAndFetchCategory(false, language, LanguagePresenter.WELCOME_PAGE);
        if (!AppHarness.waitUntil(() -> registered[0], 20000)) {
            throw new AssertionError("no registration answer");
        }
        presenter.detach();
        if (view == null) throw new AssertionError();
    }

    /** Opens the main screen on the home tab, as the launcher's next screen does. */
    static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        AppHarness.runFor(1000);
        return main;
    }

    /** Taps a bottom tab (0 home, 1 videos). */
    static void tapBottomTab(Activity main, int index) {
        ((NavigationBar) main.findViewById(R.id.bottom_nav_layout)).getItemTab(index).performClick();
        AppHarness.runFor(1500);
    }

    /** The news list the user sees now. */
    static RecyclerView visibleList(Activity activity) {
        List<RecyclerView> lists = new ArrayList<>();
        collectLists(activity.getWindow().getDecorView(), lists);
        for (RecyclerView list : lists) {
            if (list.isShown() && list.getGlobalVisibleRect(new Rect())) return list;
        }
        throw new AssertionError("no list on screen");
    }

    /** The first holder of the given kind among the list's rows on screen, or null. */
    static <T> T holder(RecyclerView list, Class<T> kind) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (kind.isInstance(holder)) return kind.cast(holder);
        }
        return null;
    }

    /** Scrolls the list until a row of the given kind is laid out, and returns its holder. */
    static <T> T scrollTo(RecyclerView list, Class<T> kind) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            T found = holder(list, kind);
            if (found != null) return found;
            list.scrollToPosition(position);
            AppHarness.runFor(100);
        }
        throw new AssertionError("no " + kind.getSimpleName() + " in the list");
    }

    /** The first view of the given kind under root, or null. */
    static <T> T find(View root, Class<T> kind) {
        if (kind.isInstance(root)) return kind.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), kind);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collectLists(View view, List<RecyclerView> out) {
        if (view instanceof RecyclerView) out.add((RecyclerView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLists(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Runs the main looper, its clock moving on, until the condition holds or the time is up. */
    static boolean runUntil(java.util.concurrent.Callable<Boolean> condition, long timeoutMs) throws Exception {
        for (long waited = 0; waited < timeoutMs; waited += 100) {
            if (condition.call()) return true;
            AppHarness.runFor(100);
        }
        return condition.call();
    }

    /** The device's network changes (null: none), and Android tells the app so. */
    static void setNetwork(NetworkInfo network) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setActiveNetworkInfo(network);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            connectivity.setNetworkInfo(type, network != null && network.getType() == type ? network
                    : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    NetworkInfo.State.DISCONNECTED));
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.runFor(100);
    }

    /** What the last toast says (the app's toasts carry their own view). */
    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : AppHarness.texts(toast.getView());
    }
}
