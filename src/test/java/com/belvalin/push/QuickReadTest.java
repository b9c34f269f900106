package com.belvalin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.belvalin.beans.NewsItem;
import com.belvalin.config.QuickReadConfig;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.quickread.QuickReadNotifier;
import com.belvalin.quickread.QuickReadService;
import com.belvalin.res.R;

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
    private static final int QUICK_READ_ID = 286361702;
    private StubServer server;
    private Application app;
    private String[] headlines;

    @Before
    public void setUp() throws Exception {
        server = PushDevice.start();
        app = RuntimeEnvironment.getApplication();
        JSONArray list = PushDevice.call(server, "GET", "/v1/categories/rec/articles/headline/?top_n=4", null)
                .getJSONArray("articles");
        headlines = new String[list.length()];
        for (int i = 0; i < headlines.length; i++) {
            headlines[i] = list.getJSONObject(i).getString("title");
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Notification bar() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(QUICK_READ_ID);
    }

    private String barText() {
        Notification n = bar();
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The user turns quick read on in the settings; the service starts as the system starts it. */
    private void startQuickRead() throws Exception {
        QuickReadConfig.getInstance().setShowQuickRead(true);
        QuickReadNotifier.getInstance().startService2();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(QuickReadService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(QuickReadService.class, start).create().startCommand(0, 1);
        assertTrue(PushDevice.advanceUntil(() -> headlines[0].equals(barText()), 30));
    }

    @Test
    public void barShowsTheHeadlineAndItsTapOpensTheArticle() throws Exception {
        startQuickRead();
        assertTrue((bar().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent tap = PushDevice.tap(bar());
        assertEquals(NewsDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(headlines[0], ((NewsItem) tap.getParcelableExtra("news")).title);
        assertTrue(tap.getBooleanExtra("from_notify", false));
    }

    @Test
    public void refreshWithoutTheServerShowsTheNextStoredHeadline() throws Exception {
        startQuickRead();
        server.stop();
        // The user taps "change" a moment later (the app takes taps within half a second as one).
        Thread.sleep(600);
        View shown = bar().contentView.apply(app, new FrameLayout(app));
        shown.findViewById(R.id.refresh_layout).performClick();
        assertTrue(PushDevice.advanceUntil(() -> !headlines[0].equals(barText()), 60));
        // The stored ones are taken last-stored first.
        assertEquals(headlines[3], barText());
    }
}
