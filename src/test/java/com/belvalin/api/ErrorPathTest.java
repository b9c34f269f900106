/*
 * Checks how failures reach callers in four cases. The first is an article the server refuses. The
 * second is BaseApi.toApiError's mapping of Volley errors built by hand. The third is a request
 * after the server is stopped, which also moves English to another host. The fourth is a read task
 * for an unknown article, which must remove its stored read record.
 */
package com.belvalin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.belvalin.beans.NewsItem;
import com.belvalin.cache2.ReadedNewsCache;
import com.belvalin.language.Language;
import com.belvalin.net.ApiError;
import com.belvalin.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The error path: a refusal (non-2xx with err_code) reaches the callback as an ApiError; a body
 * without one gives the HTTP status, a timeout 30001, no answer at all -1 and the language's next
 * host; read records of an article the server no longer has are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathTest extends ServerCalls {

    /**
     * Builds an otherwise empty technology article with the given id.
     */
    private static NewsItem article(String id) {
        NewsItem news = NewsItem.createEmpty();
        news.newsId = id;
        news.tagJson = "article";
        news.recTag = "technology";
        return news;
    }

    @Test
    public void refusalsStatusesTimeoutsAndNoAnswer() {
        Reply<NewsItem> gone = new Reply<>();
        ApiFactory.createArticleApi().loadArticle(article("e999"), gone);
        assertEquals(20002, gone.failed());
        assertEquals("article e999 does not exist", gone.error.message);

        // The 502 body is HTML with no err_code, so the code comes from the HTTP status.
        ApiError status = BaseApi.toApiError(new ServerError(new NetworkResponse(502, "<html>bad gateway</html>".getBytes(),
                false, 0, null)));
        assertEquals(502, status.code);
        assertEquals(30001, BaseApi.toApiError(new TimeoutError()).code);

        // The host is read before the server stops; the failed request must leave a different
        // current host.
        String host = Language.EN.getCurrentHost();
        server.stop();
        News none = new News();
        ApiFactory.createArticleApi().loadNextPage(-1, "technology", none);
        assertEquals(-1, none.failed());
        assertNotEquals("the next host of the language", host, Language.EN.getCurrentHost());
    }

    @Test
    public void readRecordsOfAnArticleTheServerNoLongerHasAreDropped() {
        ArticleApi api = ApiFactory.createArticleApi();
        ReadedNewsCache records = new ReadedNewsCache();
        records.insert(article("e999"));
        assertEquals(1, records.queryAll().size());
        Reply<NewsItem> click = new Reply<>();
        // The callback gets a null value, and the stored record is deleted in the background, so
        // the cache is polled until it is empty.
        api.submitReadTask(article("e999"), click);
        assertNull(click.await());
        assertTrue(AppHarness.waitUntil(() -> records.queryAll().isEmpty(), 20000));
    }
}
