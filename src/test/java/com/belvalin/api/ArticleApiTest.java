package com.belvalin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.beans.comment.CommentCache;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.cache2.CommentDraftDao;
import com.belvalin.cache2.FavDraftDao;
import com.belvalin.cache2.RelatedNewsCache;
import com.belvalin.callback2.CommentCallback;
import com.belvalin.callback2.NewsWithJsonCallback;
import com.belvalin.db.dao.CateRefreshDao;
import com.belvalin.mvp.news.data.NewsRepository;
import com.belvalin.network.NetworkManager;
import com.belvalin.news.ReadRecorder;
import com.belvalin.testing.AppHarness;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The article requests: category lists paged by read_tag with their refresh id, the article and
 * what goes with it, reactions, comments and favourites (and their drafts, sent when the network
 * returns); what one call posts shows in the next call's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleApiTest extends ServerCalls {

    private final ArticleApi articles = ApiFactory.createArticleApi();

    private List<NewsItem> nextPage(String category) {
        News reply = new News();
        articles.loadNextPage(-1, category, reply);
        return reply.ok();
    }

    private NewsItem article(NewsItem news) {
        Reply<NewsItem> reply = new Reply<>();
        articles.loadArticle(news, reply);
        return reply.ok();
    }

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
        assertTrue(last.publisher.startsWith("rf"));
        assertEquals("src_cate=rec", last.reason);
        long[] refreshed = {0};
        assertTrue("kept for the next load's last_refresh", AppHarness.waitUntil(() -> {
            new CateRefreshDao().getLastRefreshTime("For you", time -> refreshed[0] = time);
            return System.currentTimeMillis() - refreshed[0] < 60000;
        }, 20000));

        News older = new News();
        articles.loadPrevPage("For you", last.sourceName, older);
        List<NewsItem> second = older.ok();
        assertEquals("e107", second.get(0).newsId);
        assertFalse(second.get(0).publisher.equals(last.publisher));

        ArticleApi local = ApiFactory.createArticleApi();
        local.setOffline(true);
        News city = new News();
        local.loadNextPage(-1, "mumbai", city);
        assertEquals("local-city mode", "[e116]", ids(city.ok()).toString());
        ArticleApi videos = ApiFactory.createArticleApi();
        videos.setRecMode(true);
        News tab = new News();
        videos.loadNextPage(-1, "For you", tab);
        assertEquals("video tab mode", "[e103, e106, e109, e123, e119, e124]", ids(tab.ok()).toString());

        List<NewsItem> topicPage = nextPage("entertainment");
        assertTrue(ids(topicPage).contains("t1"));
        News offline = new News();
        articles.loadCategoryOffline("entertainment", offline);
        assertFalse("no extras in an offline list", ids(offline.ok()).contains("t1"));
    }

    @Test
    public void articleSimilarTopicAndSearch() {
        NewsItem listed = nextPage("technology").get(0);
        NewsItem full = article(listed);
        assertEquals(listed.newsId, full.newsId);
        assertNotNull("content kept for the detail page", full.extra);
        Reply<NewsItem> offline = new Reply<>();
        articles.loadOffline(NetworkManager.getInstance().getRequestQueue(), "e113", offline);
        assertNotNull("downloaded for offline reading", offline.ok().extra);

        final List<List<NewsItem>> similar = new ArrayList<>();
        final JSONObject[] raw = new JSONObject[1];
        articles.loadSimilarArticles(listed, new NewsWithJsonCallback() {
            @Override
            public void onResult(List<NewsItem> newsItems, JSONObject jsonObject) {
                similar.add(newsItems);
                raw[0] = jsonObject;
            }
        });
        assertTrue(AppHarness.waitUntil(() -> !similar.isEmpty(), 20000));
        assertFalse(ids(similar.get(0)).contains(listed.newsId));
        assertTrue(ids(similar.get(0)).contains("e112"));
        assertEquals(similar.get(0).size(), raw[0].optJSONArray("articles").length());

        News topic = new News();
        articles.loadTopic("t1", topic);
        assertEquals(ids(topic.ok()).toString(), "[e105, e111, e115]");
        News gallery = new News();
        articles.loadGallerySimilar("e111", gallery);
        assertTrue(ids(gallery.ok()).contains("e110"));

        News found = new News();
        articles.searchThesaurus("data plans", null, null, null, null, found);
        assertEquals("[e117]", ids(found.ok()).toString());

        Reply<Boolean> reread = new Reply<>();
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
        assertTrue(AppHarness.waitUntil(() -> new RelatedNewsCache().queryAll().size() == online.size(), 20000));
        server.stop();
        News cached = new News();
        repository.loadRelated(news, cached);
        assertEquals(online, ids(cached.ok()));
    }

    @Test
    public void reactionsShowInTheArticle() {
        NewsItem news = nextPage("technology").get(0);
        ArticleReactionApi reactions = ApiFactory.createArticleReactionApi();
        NewsReadRecord record = ReadRecorder.buildReadRecord(news, 0, System.currentTimeMillis(), 1f, null);
        Bool like = new Bool();
        reactions.likeArticle(record, like);
        assertTrue(like.ok());
        NewsItem liked = article(news);
        assertTrue("liked", liked.hidden);
        assertEquals(news.likeCount + 1, liked.likeCount);
        Bool again = new Bool();
        reactions.likeArticle(record, again);
        assertEquals(20003, again.failed());
        Bool unlike = new Bool();
        reactions.dislikeArticle(record, unlike);
        assertTrue(unlike.ok());
        assertEquals(news.likeCount, article(news).likeCount);

        ApiFactory.createStatisticsApi().reportShare(record);
        assertTrue(AppHarness.waitUntil(() -> article(news).shareCount == news.shareCount + 1, 20000));

        Bool notInterested = new Bool();
        reactions.unlikeArticle(news, news.tagJson, "{\"reason\":\"0;1;\"}", notInterested);
        assertTrue(notInterested.ok());
        assertFalse(ids(nextPage("technology")).contains(news.newsId));
        Bool twice = new Bool();
        reactions.unlikeArticle(news, news.tagJson, "{\"reason\":\"0;\"}", twice);
        assertEquals("taken as done by the feedback presenter", 20007, twice.failed());

        NewsItem other = nextPage("technology").get(0);
        Bool report = new Bool();
        reactions.reportArticle(ReadRecorder.buildReadRecord(other, 0, 0, 1f, null), report);
        assertTrue(report.ok());
        assertFalse(ids(nextPage("technology")).contains(other.newsId));
    }

    @Test
    public void commentsPostedAreListedLikedAndReplied() {
        NewsItem news = nextPage("For you").get(0);
        CommentApi comments = ApiFactory.createCommentApi();
        Reply<List<Comment>> seeded = new Reply<>();
        comments.getComments(news, null, seeded);
        Comment asha = seeded.ok().get(1);
        assertEquals("Asha", asha.author.name);

        class Posted extends Reply<Comment> implements CommentCallback {
        }
        Posted reply = new Posted();
        comments.postComment(news, CommentApi.fillCommentFromItem(news, asha), "It charges in an hour.", false, reply);
        Comment mine = reply.ok();
        assertEquals("It charges in an hour.", mine.content);
        Posted empty = new Posted();
        comments.postComment(news, null, " ", false, empty);
        assertEquals("not kept as a draft", 20005, empty.failed());

        Reply<List<Comment>> page = new Reply<>();
        comments.getComments(news, null, page);
        assertEquals(mine.id, page.ok().get(0).id);
        Reply<List<Comment>> older = new Reply<>();
        comments.getComments(news, mine.id, older);
        assertEquals(2, older.ok().size());

        Bool like = new Bool();
        comments.likeComment(news, mine.id, like);
        assertTrue(like.ok());
        Reply<CommentCache> mixed = new Reply<>();
        comments.getMixedComments(news, mixed);
        CommentCache cache = mixed.ok();
        assertEquals(3, cache.total);
        assertEquals(3, cache.pendingComments.size());
        assertTrue(cache.comments.contains(mine));
        assertTrue(cache.comments.get(cache.comments.indexOf(mine)).liked);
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
        assertTrue(none.ok().isEmpty());
    }

    @Test
    public void draftsKeptOfflineAreSentWhenTheNetworkReturns() throws Exception {
        NewsItem news = nextPage("business").get(0);
        Comment draft = CommentApi.fillCommentFromItem(news, null);
        draft.source = "Written on the train";
        new CommentDraftDao().insert(draft);
        JSONObject favorite = FavoriteApi.buildReadRecordJson(ReadRecorder.buildReadRecord(news, 0, 0, 1f, null));
        favorite.put("action", "fav").put("fresh_id", news.publisher).put("ext_params", news.reason);
        new FavDraftDao().insert(favorite);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.runFor(1500);
        assertTrue(AppHarness.waitUntil(() -> new CommentDraftDao().queryAll().isEmpty()
                && new FavDraftDao().queryAll().isEmpty(), 20000));
        Reply<List<Comment>> comments = new Reply<>();
        ApiFactory.createCommentApi().getComments(news, null, comments);
        assertEquals("Written on the train", comments.ok().get(0).content);
        News favorites = new News();
        ApiFactory.createFavoriteApi().getFavorites(favorites);
        assertEquals("[" + news.newsId + "]", ids(favorites.ok()).toString());
    }

    @Test
    public void expiringVideoComesBackWithAFreshDecryptedUrl() {
        NewsItem video = null;
        for (NewsItem item : nextPage("video")) {
            if (item.videoSource != null && item.videoSource.has("expiring_mp4")) {
                video = item;
            }
        }
        assertNotNull("the data has an expiring video", video);
        Reply<NewsItem> fresh = new Reply<>();
        new ExpiringApi().reportExpiring(video, fresh);
        String url = com.belvalin.parse.news.NewsItemParser.getVideoUrl(fresh.ok());
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/static/") && url.contains("?expires="));
    }
}
