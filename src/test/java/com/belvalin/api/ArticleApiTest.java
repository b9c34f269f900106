/*
 * Exercises ArticleApi, NewsRepository, ArticleReactionApi, FavoriteApi and ExpiringApi against
 * the stub server, with the device registered and reset for each test by ServerCalls. Most checks
 * go through a second request: a reaction, report or favourite is confirmed by reloading the
 * article, its category page or the favourites list. Local caches are checked by polling them, or
 * by stopping the server and reading again. The helpers load a category's first page or one
 * article and reduce item lists to their ids in order.
 */
package com.belvalin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.cache2.RelatedNewsCache;
import com.belvalin.db.dao.CateRefreshDao;
import com.belvalin.mvp.news.data.NewsRepository;
import com.belvalin.news.ReadRecorder;
import com.belvalin.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The article requests: category lists paged by read_tag with their refresh id, the article and
 * its related news, reactions and favourites; what one call posts shows in the next call's answer.
 * (Comments, comment and favourite drafts, related, topic, gallery and searched articles: the
 * screens' tests in mvp/ui and screens.)
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleApiTest extends ServerCalls {

    private final ArticleApi articles = ApiFactory.createArticleApi();

    /**
     * Loads a category's first page, with -1 as the first argument, and blocks until the News
     * callback answers; an error, or no answer within 20 s, fails the test.
     */
    private List<NewsItem> nextPage(String category) {
        News reply = new News();
        articles.loadNextPage(-1, category, reply);
        return reply.ok();
    }

    /**
     * Loads the full article for a listed item and fails the test on any error.
     */
    private NewsItem article(NewsItem news) {
        Reply<NewsItem> reply = new Reply<>();
        articles.loadArticle(news, reply);
        return reply.ok();
    }

    /**
     * Keeps the list's order, so the toString of the result, such as [e103, e106], can be compared
     * as text.
     */
    private static List<String> ids(List<NewsItem> items) {
        List<String> ids = new ArrayList<>();
        for (NewsItem item : items) {
            ids.add(item.newsId);
        }
        return ids;
    }

    @Test
    public void listsPageNewestFirstByReadTagAndCarryTheRefreshId() {
        List<NewsItem> first = nextPage("For you");
        assertEquals(6, first.size());
        assertEquals("e101", first.get(0).newsId);
        NewsItem last = first.get(first.size() - 1);
        assertEquals("For you", last.recTag);
        // The publisher field carries the refresh id with an rf prefix; the older page below must
        // come back with a different one.
        assertTrue(last.publisher.startsWith("rf"));
        assertEquals("src_cate=rec", last.reason);
        // A one-element array lets the DAO callback set the time from inside the lambda. It starts
        // at 0, so the check fails until a refresh time within the last minute is stored.
        long[] refreshed = {0};
        assertTrue("kept for the next load's last_refresh", AppHarness.waitUntil(() -> {
            new CateRefreshDao().getLastRefreshTime("For you", time -> refreshed[0] = time);
            return System.currentTimeMillis() - refreshed[0] < 60000;
        }, 20000));

        News older = new News();
        // The older page is asked for by the last item's sourceName, and it starts at e107.
        articles.loadPrevPage("For you", last.sourceName, older);
        List<NewsItem> second = older.ok();
        assertEquals("e107", second.get(0).newsId);
        assertFalse(second.get(0).publisher.equals(last.publisher));

        ArticleApi local = ApiFactory.createArticleApi();
        // Offline mode and rec mode are each set on a new ArticleApi, so the shared articles
        // instance stays in its default mode for the later loads.
        local.setOffline(true);
        News city = new News();
        local.loadNextPage(-1, "mumbai", city);
        assertEquals("local-city mode", "[e116]", ids(city.ok()).toString());
        ArticleApi videos = ApiFactory.createArticleApi();
        videos.setRecMode(true);
        News tab = new News();
        videos.loadNextPage(-1, "For you", tab);
        assertEquals("video tab mode", "[e103, e106, e109, e123, e119, e124]", ids(tab.ok()).toString());

        // The online entertainment page includes t1, and the offline load of the same category
        // must leave it out.
        List<NewsItem> topicPage = nextPage("entertainment");
        assertTrue(ids(topicPage).contains("t1"));
        News offline = new News();
        articles.loadCategoryOffline("entertainment", offline);
        assertFalse("no extras in an offline list", ids(offline.ok()).contains("t1"));
    }

    @Test
    public void articleLoadsWithItsContentAndAnOfflineReadIsReported() {
        NewsItem listed = nextPage("technology").get(0);
        NewsItem full = article(listed);
        assertEquals(listed.newsId, full.newsId);
        assertNotNull("content kept for the detail page", full.extra);

        Reply<Boolean> reread = new Reply<>();
        // The read is reported as one string: the id, the publisher and the source category,
        // joined by semicolons.
        articles.refreshArticle("e113;" + listed.publisher + ";src_cate=sports", reread);
        assertTrue(reread.ok());
    }

    @Test
    public void repositoryLoadsTheFeedAndKeepsRelatedNewsForLater() {
        NewsRepository repository = NewsRepository.create();
        News feed = new News();
        repository.loadNews("technology", feed);
        NewsItem news = feed.ok().get(0);
        assertEquals("e101", news.newsId);

        News related = new News();
        repository.loadRelated(news, related);
        List<String> online = ids(related.ok());
        assertTrue(online.contains("e112"));
        // Related news is written to the cache in the background, so the test polls until the row
        // count matches the online answer.
        assertTrue(AppHarness.waitUntil(() -> new RelatedNewsCache().queryAll().size() == online.size(), 20000));
        // With the server stopped, the repository can answer only from the cache, and it must
        // return the online ids in the same order.
        server.stop();
        News cached = new News();
        repository.loadRelated(news, cached);
        assertEquals(online, ids(cached.ok()));
    }

    @Test
    public void reactionsShowInTheArticle() {
        NewsItem news = nextPage("technology").get(0);
        ArticleReactionApi reactions = ApiFactory.createArticleReactionApi();
        // One read record is used for the like, the dislike and the share of the same article.
        NewsReadRecord record = ReadRecorder.buildReadRecord(news, 0, System.currentTimeMillis(), 1f, null);
        Bool like = new Bool();
        reactions.likeArticle(record, like);
        assertTrue(like.ok());
        NewsItem liked = article(news);
        assertTrue("liked", liked.hidden);
        // A like raises the reloaded article's likeCount by one. A second like is refused with
        // 20003, and a dislike brings the count back to its first value.
        assertEquals(news.likeCount + 1, liked.likeCount);
        Bool again = new Bool();
        reactions.likeArticle(record, again);
        assertEquals(20003, again.failed());
        Bool unlike = new Bool();
        reactions.dislikeArticle(record, unlike);
        assertTrue(unlike.ok());
        assertEquals(news.likeCount, article(news).likeCount);

        ApiFactory.createStatisticsApi().reportShare(record);
        // reportShare takes no callback, so the article is reloaded until its shareCount is one
        // higher.
        assertTrue(AppHarness.waitUntil(() -> article(news).shareCount == news.shareCount + 1, 20000));

        Bool notInterested = new Bool();
        // The reasons go as a JSON string. After the first not-interested the article is missing
        // from the technology page, and a repeat gets 20007.
        reactions.unlikeArticle(news, news.tagJson, "{\"reason\":\"0;1;\"}", notInterested);
        assertTrue(notInterested.ok());
        assertFalse(ids(nextPage("technology")).contains(news.newsId));
        Bool twice = new Bool();
        reactions.unlikeArticle(news, news.tagJson, "{\"reason\":\"0;\"}", twice);
        assertEquals("taken as done by the feedback presenter", 20007, twice.failed());

        // The page's new first item is reported, and it must then be missing from the next load as
        // well.
        NewsItem other = nextPage("technology").get(0);
        Bool report = new Bool();
        reactions.reportArticle(ReadRecorder.buildReadRecord(other, 0, 0, 1f, null), report);
        assertTrue(report.ok());
        assertFalse(ids(nextPage("technology")).contains(other.newsId));
    }

    @Test
    public void favouritesAddListRemove() {
        NewsItem news = nextPage("sports").get(0);
        FavoriteApi favorites = ApiFactory.createFavoriteApi();
        NewsReadRecord record = ReadRecorder.buildReadRecord(news, 0, 0, 1f, null);
        Bool add = new Bool();
        favorites.addFavoriteRecord(news.newsId, record, add);
        assertTrue(add.ok());
        Bool again = new Bool();
        favorites.addFavoriteRecord(news.newsId, record, again);
        // Adding the same id a second time is refused with 10020, and the list still holds only
        // this one article.
        assertEquals("taken as done by the favourite presenter", 10020, again.failed());

        News list = new News();
        favorites.getFavorites(list);
        assertEquals("[" + news.newsId + "]", ids(list.ok()).toString());
        assertTrue("favored", list.value.get(0).liked);

        Bool remove = new Bool();
        favorites.removeFavoriteRecord(news.newsId, record, remove);
        assertTrue(remove.ok());
        News none = new News();
        favorites.getFavorites(none);
        // After the removal, the favourites list comes back empty.
        assertTrue(none.ok().isEmpty());
    }

    @Test
    public void expiringVideoComesBackWithAFreshDecryptedUrl() {
        NewsItem video = null;
        // The loop keeps the last video whose videoSource has an expiring_mp4 key.
        for (NewsItem item : nextPage("video")) {
            if (item.videoSource != null && item.videoSource.has("expiring_mp4")) {
                video = item;
            }
        }
        assertNotNull("the data has an expiring video", video);
        Reply<NewsItem> fresh = new Reply<>();
        new ExpiringApi().reportExpiring(video, fresh);
        String url = com.belvalin.parse.news.NewsItemParser.getVideoUrl(fresh.ok());
        // The refreshed URL must lie under the server's /static/ path and carry an expires query;
        // the URL itself is the failure message.
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/static/") && url.contains("?expires="));
    }
}
