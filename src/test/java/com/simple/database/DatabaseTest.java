/*
 * A Robolectric test that waits for the app's database helper to report ready and empties it
 * before each test. It then writes one row through each DAO and reads the table back, comparing a
 * chosen set of fields of the written and the read object through roundTrip. Calls that answer
 * through a callback (the push-message delete and the ad-cache load) are polled with
 * AppHarness.waitUntil. Because roundTrip expects exactly one row per table, each test depends on
 * the tables holding nothing before its own inserts.
 */
package com.simple.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvalin.ads.NativeAd;
import com.belvalin.ads.cache.NativeAdCache;
import com.belvalin.ads.cache.NativeAdTable;
import com.belvalin.analytics.batch.NewsItemLog;
import com.belvalin.analytics.table.LogTable;
import com.belvalin.analytics.table.RenderKeyTable;
import com.belvalin.beans.CateRefresh;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.JsonPayload;
import com.belvalin.beans.JsonRecord;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.beans.TimedValue;
import com.belvalin.beans.comment.Comment;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.cache.news.FavoriteNewsCache;
import com.belvalin.cache.news.NewsCache;
import com.belvalin.cache.news.NewsDetailCache;
import com.belvalin.cache.news.PreloadNewsCache;
import com.belvalin.cache.news.QcNewsDao;
import com.belvalin.cache2.CateRefreshDao;
import com.belvalin.cache2.ChannelDao;
import com.belvalin.cache2.CommentDraftDao;
import com.belvalin.cache2.FavDraftDao;
import com.belvalin.cache2.GifCacheDao;
import com.belvalin.cache2.ImageItemDao;
import com.belvalin.cache2.MediaDao;
import com.belvalin.cache2.NewsIn24Dao;
import com.belvalin.cache2.PushMsgDao;
import com.belvalin.cache2.PushedNewsCache;
import com.belvalin.cache2.ReadedNewsCache;
import com.belvalin.cache2.ReadedPushDao;
import com.belvalin.cache2.RelatedNewsCache;
import com.belvalin.cache2.UserCache;
import com.belvalin.facebook.User;
import com.belvalin.log.event.Event;
import com.belvalin.testing.AppHarness;
import com.simple.database.dao.BaseDao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Function;

/**
 * The app's database as its start opens it (belvalin.db, version 54), and every DAO storing a row
 * and reading it back by position.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Before
    public void openedByTheAppStart() {
        // waitUntil returns whether the condition came true within the limit, so a helper that
        // never gets ready fails setup here instead of failing later inside a DAO call.
        assertTrue(AppHarness.waitUntil(DatabaseHelper::isReady, 20000));
        DatabaseHelper.getInstance().clear();
    }

    /** Stores the row, reads the table back and compares what the function picks of both. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static <T> void roundTrip(BaseDao dao, T row, Function<T, Object> pick) {
        // The DAO is raw, so queryAll's list is used as List<T> unchecked; the table name is the
        // assertion message, so a failure names the table that lost or garbled the row.
        dao.insert(row);
        List<T> rows = dao.queryAll();
        assertEquals(dao.getTableName(), 1, rows.size());
        // pick joins several fields into one string so a single assertEquals covers them all; with
        // news() and the standard columns function both sides should read "e101Solar
        // phonestechnologyrf1src_cate=technology7truetrue".
        assertEquals(dao.getTableName(), pick.apply(row), pick.apply(rows.get(0)));
    }

    /**
     * A new item on every call, so no DAO gets an object another DAO already stored; tagJson and
     * extraJson are set but not part of the standard columns comparison, and extraJson supplies
     * the RelatedNewsCache record.
     */
    private static NewsItem news() {
        NewsItem item = NewsItem.createEmpty();
        item.newsId = "e101";
        item.title = "Solar phones";
        item.recTag = "technology";
        item.tagJson = "article";
        item.publisher = "rf1";
        item.reason = "src_cate=technology";
        item.shareCount = 7;
        item.hidden = true;
        item.showBeautyMask = true;
        item.extraJson = new JSONObject();
        item.loadedOnScreen = true;
        return item;
    }

    @Test
    public void theStartOpensVersion54() {
        assertEquals("belvalin.db", DatabaseHelper.getInstance().getDatabaseName());
        // The version is read from an opened readable database, not from a constant, so it
        // reflects what the helper actually created or upgraded to.
        assertEquals(54, DatabaseHelper.getInstance().getReadableDatabase().getVersion());
    }

    @Test
    public void newsTablesKeepEveryColumnInPlace() {
        Function<NewsItem, Object> columns = n -> n.newsId + n.title + n.recTag + n.publisher + n.reason
                + n.shareCount + n.hidden + n.showBeautyMask;
        roundTrip(new NewsCache(), news(), columns);
        roundTrip(new FavoriteNewsCache(), news(), columns);
        roundTrip(new PreloadNewsCache(), news(), columns);
        // These DAOs are compared on fewer fields than the standard set, so fields outside each
        // lambda are not checked for them.
        roundTrip(new QcNewsDao(), news(), n -> n.newsId + n.title + n.reason + n.hidden);
        roundTrip(new NewsIn24Dao(), news(), n -> n.newsId + n.loadedOnScreen);
        roundTrip(new ReadedNewsCache(), news(), n -> n.newsId + n.publisher + n.reason);
        roundTrip(new NewsDetailCache(), new JsonPayload("e101", "{\"content\":\"<p>x</p>\"}"),
                p -> p.key + p.getJson());
        roundTrip(new RelatedNewsCache(), new JsonRecord("e101", news().extraJson), r -> r.key);
        // The same ImageItem goes into two ImageItemDao instances built with different table
        // names; since the tables differ, each queryAll still sees a single row.
        ImageItem image = new ImageItem("http://img/1.png", 320, 180);
        image.title = "e101";
        image.original = new ImageItem("http://img/1t.png", 32, 18);
        image.localPath = "data:1";
        // Only this table's comparison includes the nested original image's URL.
        roundTrip(new ImageItemDao("news_top_images_v2"), image, i -> i.url + i.original.url + i.localPath);
        roundTrip(new ImageItemDao("related_images_v2"), image, i -> i.url + i.localPath);
        roundTrip(new RenderKeyTable(), NewsItemLog.fromAction(news(), 0, "show"),
                l -> l.newsItem.newsId + l.newsItem.recTag + l.getAction());
    }

    @Test
    public void userChannelAndDraftTablesKeepTheirRows() throws Exception {
        CateRefresh refresh = new CateRefresh();
        refresh.lang = "en";
        refresh.cateName = "sports";
        refresh.lastRefresh = 1234L;
        roundTrip(new CateRefreshDao(), refresh, r -> r.lang + r.cateName + r.lastRefresh);
        ChannelItem channel = new ChannelItem();
        channel.id = "Local";
        channel.category = "new-delhi";
        channel.name = "New Delhi";
        channel.sortOrder = 3;
        channel.selected = true;
        roundTrip(new ChannelDao(), channel, c -> c.id + c.category + c.name + c.sortOrder + c.selected);
        User user = new User();
        user.id = "-101";
        user.name = "Asha";
        user.gender = 2;
        Comment draft = new Comment();
        draft.parentId = "e101";
        draft.content = "Well said";
        draft.author = user;
        draft.source = "My reply";
        draft.videoUrl = "src_cate=rec";
        roundTrip(new CommentDraftDao(), draft, c -> c.parentId + c.author.name + c.source + c.videoUrl);
        roundTrip(new UserCache(), user, u -> u.id + u.name + u.gender);
        roundTrip(new FavDraftDao(), new JSONObject("{\"article_id\":\"e101\",\"action\":\"fav\"}"), JSONObject::toString);
        NewsMedia media = new NewsMedia();
        media.id = "m2";
        media.iconTag = "tech-wire";
        media.count = 4;
        roundTrip(new MediaDao(), media, m -> m.id + m.iconTag + m.count);
        TimedValue gif = new TimedValue();
        gif.value = "/cache/funny.gif";
        gif.timestamp = 5L;
        roundTrip(new GifCacheDao(), gif, g -> g.value + g.timestamp);
        // The stored gif has timestamp 5, and a lookup with 10 is expected to return exactly that
        // one row.
        assertEquals(1, new GifCacheDao().findExpiredGifs(10L).size());
        Event event = new Event("click");
        // Only the type is set here; serialNum and sessionId are whatever the Event constructor
        // assigns, and they must survive the round trip unchanged.
        roundTrip(new LogTable(), event, e -> e.type + e.serialNum + e.sessionId);
    }

    @Test
    public void pushTablesKeepTheirRows() {
        PushNewsItem read = PushNewsItem.create();
        read.category = "e107";
        read.pushId = "9003";
        read.pushType = "pull";
        read.pushAction = "click";
        roundTrip(new ReadedPushDao(), read, p -> p.category + p.pushId + p.pushType + p.pushAction);
        // This DAO stores a plain string, so the identity function is the comparison.
        roundTrip(new PushedNewsCache(), "9003", id -> id);

        // A one-slot array because the lambda can only capture an effectively final variable; null
        // means the callback has not run yet.
        final Integer[] count = new Integer[1];
        new PushMsgDao().deleteByIdsWithCount(new String[] {"9003", "{\"push_id\":\"9003\"}"}, c -> count[0] = c);
        assertTrue(AppHarness.waitUntil(() -> count[0] != null, 20000));
        // The callback is expected to report one deletion out of the two keys passed.
        assertEquals(1, (int) count[0]);
        // queryAll on this DAO yields string arrays, and the test expects the JSON text to sit in
        // the second position of the first remaining row.
        assertEquals("{\"push_id\":\"9003\"}", new PushMsgDao().queryAll().get(0)[1]);
    }

    @Test
    public void houseAdsAreKeptUntilTheyExpire() {
        // Expiry values are epoch seconds as strings, so milliseconds are divided by 1000; stale
        // expired 60 seconds ago and fresh expires in 3600 seconds.
        long now = System.currentTimeMillis() / 1000;
        NativeAdTable table = new NativeAdTable();
        NativeAd stale = new NativeAd();
        stale.id = "ad0";
        stale.type = "splash";
        stale.expire = String.valueOf(now - 60);
        table.insert(stale);
        NativeAd fresh = new NativeAd();
        fresh.id = "ad1";
        fresh.type = "splash";
        fresh.expire = String.valueOf(now + 3600);
        fresh.extras = new JSONObject();
        table.insert(fresh);
        // The wait ends at the first non-null ad delivered for type "splash", and that ad must be
        // the unexpired ad1, not ad0.
        final NativeAd[] loaded = new NativeAd[1];
        new NativeAdCache().loadAds("splash", ad -> loaded[0] = ad);
        assertTrue(AppHarness.waitUntil(() -> loaded[0] != null, 20000));
        assertEquals("ad1", loaded[0].id);
    }
}
