package com.belvalin.mvp.ui.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = DetailFixture.startRegistered();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opensArticleFromListInQuickView() {
        Intent intent = DetailFixture.tapInList(DetailFixture.main(), "Solar-powered phones reach Indian stores");
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        final QuickView quick = activity.headerView.getDetailQuickView();
        assertTrue(DetailFixture.waitFor(() -> shadowOf(quick).getLastLoadDataWithBaseURL() != null, 20000));
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(quick).getLastLoadDataWithBaseURL();
        assertTrue(page.data, page.data.contains("\"title\":\"Solar-powered phones reach Indian stores\""));
        assertTrue(page.data.contains("var hasData = true"));
        assertTrue(page.data.contains("javascripts/main.js"));
        // The page's script starts: it asks for the bridge's methods, then for its image.
        String names = DetailFixture.callPage(quick, "__ready__", null, 0);
        assertTrue(names, names.contains("loadImage") && names.contains("webviewPageDone"));
        DetailFixture.callPage(quick, "loadImage", "{\"url\":\"" + server.getBaseUrl() + "/static/img-red.png\"}", 1);
        assertTrue(DetailFixture.waitFor(() -> DetailFixture.pageAnswer(quick, 1) != null, 20000));
        assertTrue(DetailFixture.pageAnswer(quick, 1), DetailFixture.pageAnswer(quick, 1).contains("file:"));
        // Drawn: the comments and related articles below the page are fetched.
        DetailFixture.callPage(quick, "webviewPageDone", null, 2);
        final ListView list = (ListView) activity.findViewById(R.id.news_comment_lv);
        assertTrue(DetailFixture.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2, 20000));
        final View related = activity.headerView.getRelatedNewsView();
        assertTrue(DetailFixture.texts(related), DetailFixture.waitFor(() -> DetailFixture.texts(related).contains("Cheaper data plans announced"), 20000));
    }
}
