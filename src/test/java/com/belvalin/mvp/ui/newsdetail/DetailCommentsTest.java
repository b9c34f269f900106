/*
 * Robolectric tests of the comment section under an article, run against a StubServer on which the
 * device is already registered. Each test opens an article through DetailFixture and then acts on
 * the comment box dialog or on a comment row. It checks the result in two places: the server's own
 * list through serverComments, and the on-screen list through comments. DetailFixture.waitFor
 * awaits each outcome within a time limit. Counts follow the server data: e101 starts with two
 * comments, so one post or reply makes three, and the tests read index 0 as the newest or top
 * comment.
 */
package com.belvalin.mvp.ui.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belvalin.beans.comment.Comment;
import com.belvalin.dialog.comment.CommentDialog;
import com.belvalin.res.R;
import com.belvalin.widgets.LoadMoreListView;
import com.belvalin.testing.AppHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StubServer;

/** Comments under an article: post, reply, drafts, hot and normal pages, likes. */
@RunWith(RobolectricTestRunner.class)
public class DetailCommentsTest {
    /**
     * The resend test swaps this for a server restarted on the same port, so tearDown stops
     * whichever one is current.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = DetailFixture.startRegistered();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONArray serverComments(String id) throws Exception {
        // Asks for up to 50 comments, which covers every count these tests reach, and parses the
        // body as a JSON array.
        return new JSONArray(DetailFixture.http("GET", server.getBaseUrl() + "/v4/articles/news/" + id + "/comments/?count=50", null));
    }

    private static ListAdapter comments(NewsDetailActivity activity) {
        // Unwraps the HeaderViewListAdapter so counts and positions cover only the comment rows,
        // not the header rows.
        return ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.news_comment_lv)).getAdapter()).getWrappedAdapter();
    }

    /** Writes in the comment box and sends it. */
    private static void send(String text) {
        // The latest dialog must be a showing CommentDialog; the text is then put in its box and
        // the post button clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommentDialog && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.comment_edittext)).setText(text);
        dialog.findViewById(R.id.post_comment_btn).performClick();
    }

    @Test
    public void postsCommentWithoutSigningIn() throws Exception {
        NewsDetailActivity activity = DetailFixture.openDrawn("technology", "e101");
        activity.findViewById(R.id.detail_comment_edittext).performClick();
        send("Sunlight is free, phones should use it");
        assertTrue(DetailFixture.waitFor(() -> serverComments("e101").length() == 3, 20000));
        JSONObject posted = serverComments("e101").getJSONObject(0);
        assertEquals("Sunlight is free, phones should use it", posted.getString("content"));
        // Posted without sign-in, the comment is stored under a name starting with "Guest".
        assertTrue(posted.getJSONObject("user").getString("name").startsWith("Guest"));
        // The new comment leads the list.
        assertTrue(DetailFixture.waitFor(() -> comments(activity).getCount() == 3
                && "Sunlight is free, phones should use it".equals(((Comment) comments(activity).getItem(0)).content), 5000));
    }

    @Test
    public void repliesToComment() throws Exception {
        NewsDetailActivity activity = DetailFixture.openDrawn("technology", "e101");
        assertTrue(DetailFixture.waitFor(() -> comments(activity).getCount() == 2, 20000));
        ListView list = (ListView) activity.findViewById(R.id.news_comment_lv);
        // A row view is built straight from the adapter so its reply control can be clicked
        // without scrolling.
        View row = comments(activity).getView(0, null, list);
        String repliedTo = ((Comment) comments(activity).getItem(0)).content;
        row.findViewById(R.id.comment_replay_rl).performClick();
        send("About four hours in the sun");
        assertTrue(DetailFixture.waitFor(() -> serverComments("e101").length() == 3, 20000));
        JSONObject reply = serverComments("e101").getJSONObject(0);
        assertEquals("About four hours in the sun", reply.getString("content"));
        // The stored reply carries the text of the comment it answers.
        assertEquals(repliedTo, reply.getString("replied_comment_content"));
    }

    @Test
    public void resendsCommentDraftWhenTheNetworkReturns() throws Exception {
        NewsDetailActivity activity = DetailFixture.openDrawn("technology", "e101");
        // The port is kept so the server can come back at the same address the app already uses.
        int port = server.getPort();
        server.stop();
        activity.findViewById(R.id.detail_comment_edittext).performClick();
        // Sent while the server is down, so the post fails.
        send("Written on the train");
        // The condition is never true, so this only lets three seconds pass; its result is
        // ignored.
        DetailFixture.waitFor(() -> false, 3000);
        // The server is back; the device reconnects.
        server = StubServer.start(new java.io.File("src/test/resources/server-data"), port);
        // The device registers again with the restarted server before connectivity returns.
        DetailFixture.reregister();
        Context app = RuntimeEnvironment.getApplication();
        // The connectivity broadcast is what must set off the resend of the draft.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(DetailFixture.waitFor(() -> serverComments("e101").toString().contains("Written on the train"), 20000));
    }

    @Test
    public void showsHotAndNormalCommentsAndPagesOn() throws Exception {
        // Eleven extra comments are posted so e102 has more than one page: the first shows 10 rows
        // and the next page brings the count to 12.
        for (int i = 1; i <= 11; i++) {
            DetailFixture.http("POST", server.getBaseUrl() + "/v4/articles/news/e102/comments/",
                    "{\"content\":\"Comment number " + i + "\"}");
        }
        NewsDetailActivity activity = DetailFixture.openDrawn("sports", "e102");
        assertTrue(DetailFixture.waitFor(() -> comments(activity).getCount() == 10, 20000));
        // The most liked comment leads, above the newest ones.
        HeaderViewListAdapter rows = (HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.news_comment_lv)).getAdapter();
        StringBuilder headers = new StringBuilder();
        // The hot comments are in the list's header views, so their text is gathered from the
        // header rows only.
        for (int i = 0; i < rows.getHeadersCount(); i++) headers.append(DetailFixture.texts(rows.getView(i, null, null)));
        assertTrue(headers.toString().contains("[What a finish!]"));
        LoadMoreListView list = (LoadMoreListView) activity.findViewById(R.id.news_comment_lv);
        // A touch scroll followed by a scroll report with the last row visible is what asks for
        // the next page.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.onScroll(list, list.getCount() - 1, 1, list.getCount());
        assertTrue(DetailFixture.waitFor(() -> comments(activity).getCount() == 12, 20000));
    }

    @Test
    public void likesComment() throws Exception {
        NewsDetailActivity activity = DetailFixture.openDrawn("technology", "e101");
        assertTrue(DetailFixture.waitFor(() -> comments(activity).getCount() == 2, 20000));
        ListView list = (ListView) activity.findViewById(R.id.news_comment_lv);
        View row = comments(activity).getView(0, null, list);
        JSONObject before = serverComments("e101").getJSONObject(0);
        row.findViewById(R.id.comment_like_tv).performClick();
        assertTrue(DetailFixture.waitFor(() -> serverComments("e101").getJSONObject(0).getBoolean("liked"), 20000));
        // Liking adds exactly one to like_count and sets liked on the server's first comment.
        assertEquals(before.getInt("like_count") + 1, serverComments("e101").getJSONObject(0).getInt("like_count"));
    }
}
