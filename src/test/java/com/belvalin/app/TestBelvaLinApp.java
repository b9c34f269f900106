package com.belvalin.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvalin.mvp.ui.newsdetail.utils.NewsWebViewPool;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The application under Robolectric (found by its "Test" name): the device is on Wi-Fi, as a
 * phone's network info names its type, before the app's own start-up runs. Each test has a new
 * application, so the article web views an earlier test's main screen pooled (built on that
 * application, whose files are in that test's folder) are dropped, as a new process has none.
 */
public class TestBelvaLinApp extends BelvaLinApp {
    @Override
    public void onCreate() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
        ReflectionHelpers.<android.util.SparseArray<?>>getStaticField(NewsWebViewPool.class, "viewPool").clear();
        super.onCreate();
    }
}
