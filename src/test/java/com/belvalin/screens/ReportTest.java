package com.belvalin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.newslist.fragments.BaseNewsListFragment;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailPresenter;
import com.belvalin.mvp.ui.report.NewsReportActivity;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import backend.StubServer;

/** Reporting an article from its detail screen: a preset reason, and a copyright claim's email. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private StubServer server;
    /**
     * Set in openReport; later lambdas read it to see the reported article leave the list.
     */
    private BaseNewsListFragment list;

    @Before
    public void setUp() throws Exception {
        server = Screens.registered("en");
    }

    @After
    public void tearDown() {
        Screens.closeAll();
        if (server != null) server.stop();
    }

    /** The technology list's first article, and the report screen its detail screen opens for it. */
    private NewsReportActivity openReport(NewsItem[] article) {
        View page = LocalNewsTest.openChannel("technology");
        Activity host = (Activity) page.getContext();
        // The returned view's id is the fragment's container id, and its context is the host
        // activity, so the list fragment is looked up from both.
        list = (BaseNewsListFragment) host.getFragmentManager().findFragmentById(page.getId());
        // Both parts are needed, since the article's newsId is later compared with equals and
        // searched for in the server feed.
        assertTrue(Screens.await(() -> !list.getAdapter().getItems().isEmpty()
                && !list.getAdapter().getItems().get(0).newsId.isEmpty(), 20000));
        // The one-element array returns the article alongside the activity, and it can still be
        // read from the caller's lambdas.
        article[0] = list.getAdapter().getItems().get(0);
        NewsDetailPresenter detail = new NewsDetailPresenter();
        // Attached with a null view; only its report call is used.
        detail.attach(host, null);
        // The read record starts 30 seconds in the past; the remaining arguments are passed as
        // they stand.
        detail.report(article[0], com.belvalin.news.ReadRecorder.buildReadRecord(article[0], 0,
                System.currentTimeMillis() - 30000, 0.8f, new Bundle()));
        // Screens.started skips permission-request intents, so this is the app's own next screen.
        Intent intent = Screens.started(host);
        return Screens.open(NewsReportActivity.class, intent);
    }

    @Test
    public void reportWithAReasonHidesTheArticle() throws Exception {
        NewsItem[] article = new NewsItem[1];
        NewsReportActivity report = openReport(article);
        // With no reason chosen yet, send must be disabled.
        assertFalse(report.findViewById(R.id.btn_report_send).isEnabled());
        ViewGroup reasons = report.findViewById(R.id.lv_report_list);
        // The reason rows exist only after the list is measured and laid out: width is exactly
        // 320, height at most 2000.
        reasons.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        reasons.layout(0, 0, 320, reasons.getMeasuredHeight());
        assertTrue(AppHarness.texts(reasons), AppHarness.texts(reasons).startsWith("[Fake news]"));
        // Clicks the first row, which the check above showed is "Fake news".
        reasons.getChildAt(0).performClick();
        report.findViewById(R.id.btn_report_send).performClick();
        assertTrue(Screens.await(() -> report.getString(R.string.report_success).equals(Screens.lastToast()), 20000));
        assertTrue(Screens.await(report::isFinishing, 5000));
        // the list drops the reported article
        assertTrue(Screens.await(() -> list.getAdapter().getItems().stream()
                .noneMatch(item -> article[0].newsId.equals(item.newsId)), 20000));
        // Fetches the technology feed's next page as the registered user.
        String feed = Screens.get(server.getBaseUrl() + "/v1/categories/technology/articles/next/", Screens.token());
        assertFalse(feed, feed.contains("\"" + article[0].newsId + "\""));
        // The feed still carries e112, so an empty or failed answer cannot pass the check above.
        assertTrue(feed, feed.contains("\"e112\""));
    }

    @Test
    public void copyrightClaimNeedsAValidEmail() {
        NewsReportActivity report = openReport(new NewsItem[1]);
        report.findViewById(R.id.rl_copyright).performClick();
        EditText email = report.findViewById(R.id.et_copyright_mail);
        // Has no @, so it is not a valid email.
        email.setText("owner at example");
        report.findViewById(R.id.btn_report_send).performClick();
        assertEquals(report.getString(R.string.invalid_email), Screens.lastToast());
        assertEquals(View.VISIBLE, report.findViewById(R.id.tv_copyright_error).getVisibility());
        // The condition never holds, so this just runs the looper for 500 ms, giving a delayed
        // finish time to show.
        Screens.await(() -> false, 500);
        assertFalse(report.isFinishing());
    }
}
