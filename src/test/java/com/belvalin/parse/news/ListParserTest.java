/*
 * Feeds a hand-written list response to NewsListParser2, and single items to NewsItemParser and
 * AppInfoParser, then checks which items survive and which fields they get. JSON text in single
 * quotes is accepted by org.json here. With true as the second argument of parseNewsList only the
 * articles come back; with false the list's extras are placed among them.
 */
package com.belvalin.parse.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvalin.beans.NewsItem;
import com.belvalin.crypto.AesCipher;
import com.belvalin.net.parser.AppInfoParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The list and article parsers' rules: an article needs an id, the title falls back to the
 * content, the list's refresh id and extra params go on every item, and the extras of a list
 * (video, funny, ad, gallery, update, topics, banner) go in place, but not into a mixed list.
 */
@RunWith(RobolectricTestRunner.class)
public class ListParserTest {

    /**
     * Four articles, one of them without an id, plus extras that each carry a loc position, an
     * update with app info, and a banner.
     */
    private static final String LIST = "{'articles': [{'id': 'a1', 'title': ' A '}, {'title': 'no id'},"
            + " {'id': 'a2', 'content': 'Only content', 'cover_up': false, 'subscribed': null}, {'id': 'a3'}],"
            + " 'refresh_id': 'rf9', 'ext_params': 'k=v', 'related_ad': true,"
            + " 'video': {'loc': 1, 'data': {'id': 'v1', 'type': 'video'}},"
            + " 'funny': {'loc': 0, 'data': {'id': 'f1', 'type': 'funny'}},"
            + " 'ad': {'loc': 2, 'ad_type': 'fb'},"
            + " 'galary': {'loc': 1, 'data': {'id': 'g1', 'top_images': [{'origin': 'http://i/1'}, {'origin': 'http://i/2'}, {'origin': 'http://i/3'}]}},"
            + " 'update': {'app_info': {'version': '2.0', 'vcode': 200, 'url': ''}, 'data': {'id': 'u1', 'title': 'New app'}},"
            + " 'topics': {'loc': 3, 'data': [{'id': 't1', 'type': 'topic'}, {'id': 't2', 'type': 'topic'}]},"
            + " 'banner_info': {'pos': 9, 'url': 'http://promo'}}";

    /**
     * Each id gets its type appended only for the extra types 2, 33, 30, 17 and 35, so plain
     * articles and videos print as bare ids.
     */
    private static List<String> ids(List<NewsItem> items) {
        List<String> out = new ArrayList<>();
        for (NewsItem item : items) {
            out.add(item.newsId + (item.type == 2 || item.type == 33 || item.type == 30 || item.type == 17 || item.type == 35 ? ":" + item.type : ""));
        }
        return out;
    }

    @Test
    public void articlesNeedAnIdAndTakeTheListsRefreshId() throws Exception {
        List<NewsItem> items = new NewsListParser2().parseNewsList(new JSONObject(LIST), true, false);
        // The article without an id is dropped; a1's title is trimmed to A, and a2 has no title,
        // so its content becomes the title.
        assertEquals("[a1, a2, a3]", ids(items).toString());
        assertEquals("A", items.get(0).title);
        assertEquals("Only content", items.get(1).title);
        // a1 has no cover_up key, yet coverUp reads true; a2's explicit false stays false, and its
        // null subscribed leaves boolFlag null.
        assertTrue(items.get(0).coverUp);
        assertFalse(items.get(1).coverUp);
        assertNull(items.get(1).boolFlag);
        for (NewsItem item : items) {
            // refresh_id goes into publisher, ext_params into reason, and related_ad into
            // relatedAdEnabled on every article.
            assertEquals("rf9", item.publisher);
            assertEquals("k=v", item.reason);
            assertTrue(item.relatedAdEnabled);
        }
        // A response without articles gives an empty list, not null.
        assertTrue(new NewsListParser2().parseNewsList(new JSONObject("{'refresh_id': 'x'}"), false, false).isEmpty());
    }

    @Test
    public void listExtrasGoInPlace() throws Exception {
        List<NewsItem> items = new NewsListParser2().parseNewsList(new JSONObject(LIST), false, false);
        // The update item's id is this resource id as text, not u1.
        String update = String.valueOf(com.belvalin.res.R.id.news_content_layout);
        // The update comes first and the banner last, under a fixed id with type 35; the ad adds
        // no row of its own.
        assertEquals("[" + update + ":17, f1:33, g1:2, t1:30, t2:30, a1, v1, a2, a3, webview-news-type-id:35]",
                ids(items).toString());
        assertEquals("2.0", items.get(0).appInfo.version);
        // The ad's type is set on the item at index 6, which is the article a2.
        assertEquals("fb", items.get(6).adType);
        // Index 3 is topic t1, so the refresh id also goes onto extras.
        assertEquals("rf9", items.get(3).publisher);
        String smallGallery = "{'articles': [{'id': 'a1'}], 'galary': {'loc': 0, 'data': {'id': 'g1', 'top_images': [{'origin': 'http://i/1'}]}}}";
        // A gallery with only one image is left out.
        assertEquals("a gallery needs three images", "[a1]",
                ids(new NewsListParser2().parseNewsList(new JSONObject(smallGallery), false, false)).toString());
    }

    @Test
    public void protectedVideoUrlsAreDecryptedAndAppInfoNeedsAVersion() throws Exception {
        String url = "http://127.0.0.1/static/clip.mp4?expires=1";
        NewsItem video = new NewsItemParser().convert(new JSONObject().put("id", "v1")
                .put("video_source", new JSONObject().put("expiring_mp4", AesCipher.encrypt(URLEncoder.encode(url, "UTF-8")))));
        assertEquals(url, NewsItemParser.getVideoUrl(video));
        // A video with an expiring source is marked hot.
        assertTrue(video.hot);
        // A gif source is used as given, and videoFormat is set to gif.
        NewsItem plain = new NewsItemParser().convert(new JSONObject("{'id': 'v2', 'video_source': {'gif': 'http://g'}}"));
        assertEquals("http://g", NewsItemParser.getVideoUrl(plain));
        assertEquals("gif", plain.videoFormat);

        // App info without a version parses to null; with a version, the version is copied into
        // description.
        assertNull(new AppInfoParser().convert(new JSONObject("{'vcode': 3}")));
        assertEquals("2.1", new AppInfoParser().convert(new JSONObject("{'version': '2.1'}")).description);
    }
}
