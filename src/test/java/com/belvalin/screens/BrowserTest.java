/*
 * Exercises the in-app browser screen and the link-routing screen for an English user registered
 * against the stub server. openBrowser calls BrowserActivity.start from a plain activity and then
 * creates the browser from the intent that activity recorded. page finds the WebView as the first
 * child of the content layout. The tests check the URL the WebView last loaded, the popup menu's
 * copy and open-outside items, the failed view shown when there is no network and its retry, and
 * the intent the route screen starts for a given article link.
 */
package com.belvalin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.mvp.ui.viewsource.BrowserRouteActivity;
import com.belvalin.res.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubServer;

/**
 * The in-app browser (its page, menu and offline view) and the route that opens article links in
 * the app (a link the whole way to its article: start/DeepLinkTest).
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * The one page every browser test loads; it is compared with the WebView's last URL, the
     * clipboard and the outside intent.
     */
    private static final String PAGE = "https://rules.example/terms";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.registered("en");
    }

    @After
    public void tearDown() {
        Screens.closeAll();
        if (server != null) server.stop();
    }

    private BrowserActivity openBrowser() {
        Activity from = Screens.open(Activity.class, null);
        BrowserActivity.start(from, PAGE);
        // Screens.started returns the intent the launching activity recorded, so the browser is
        // built exactly as start prepared it.
        return Screens.open(BrowserActivity.class, Screens.started(from));
    }

    private static WebView page(BrowserActivity browser) {
        ViewGroup content = browser.findViewById(R.id.content_layout);
        // The WebView is child 0 of content_layout; the offline test shows that child 1 is the
        // failed view.
        return (WebView) content.getChildAt(0);
    }

    @Test
    public void pageLoadsAndTheMenuCopiesAndOpensIt() {
        Intent browserApp = new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.chrome";
        info.activityInfo.name = "Main";
        // Registers an outside browser for the page's VIEW intent, so the package manager resolves
        // that intent to an app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(browserApp, info);

        BrowserActivity browser = openBrowser();
        assertEquals(PAGE, shadowOf(page(browser)).getLastLoadedUrl());
        shadowOf(browser).clickMenuItem(R.id.action_setting);
        // getLatestPopupWindow returns the menu that the settings item has just shown.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.source_copy_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(browser.getString(R.string.copied), Screens.lastToast());
        // Copying also dismisses the menu.
        assertFalse(menu.isShowing());

        // The menu is opened again for the second item because the copy closed it.
        shadowOf(browser).clickMenuItem(R.id.action_setting);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.source_to_brower).performClick();
        Intent outside = Screens.started(browser);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(PAGE, outside.getDataString());
    }

    @Test
    public void offlineShowsTheFailedViewAndItsRetryLoads() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that the same object can be restored before the
        // retry.
        android.net.NetworkInfo wifi = network.getActiveNetworkInfo();
        // With no active network info the browser finds no connection when it opens.
        shadowOf(network).setActiveNetworkInfo(null);
        BrowserActivity browser = openBrowser();
        // A condition that never holds makes await run the looper for its whole bound of 100, so
        // the load attempt and its toast happen first.
        Screens.await(() -> false, 100);
        assertEquals(browser.getString(R.string.no_network), Screens.lastToast());
        ViewGroup content = browser.findViewById(R.id.content_layout);
        assertEquals(View.GONE, content.getChildAt(0).getVisibility());
        View failed = content.getChildAt(1);
        assertEquals(View.VISIBLE, failed.getVisibility());
        // Offline, no URL is passed to the WebView at all.
        assertEquals(null, shadowOf(page(browser)).getLastLoadedUrl());

        shadowOf(network).setActiveNetworkInfo(wifi);
        // Once the network is back, a click on the failed view loads the page and shows the
        // WebView again.
        failed.performClick();
        assertEquals(PAGE, shadowOf(page(browser)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, content.getChildAt(0).getVisibility());
    }

    @Test
    public void articleLinksOpenInTheApp() {
        // a link in another language than the app's goes on unchanged
        BrowserRouteActivity hindi = Screens.open(BrowserRouteActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/hi/article/h201")));
        assertEquals("https://portal.example/hi/article/h201", Screens.started(hindi).getDataString());
        BrowserRouteActivity english = Screens.open(BrowserRouteActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/en/article/e105")));
        // An English link, the app's language, is rewritten into the app's own detail URI carrying
        // the article id, type and language taken from its path.
        assertEquals("belvalin://detail?id=e105&type=article&lang=en", Screens.started(english).getDataString());
    }
}
