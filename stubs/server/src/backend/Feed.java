package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in of the app's server for local runs and tests: articles as the app reads them. It picks
 * a category's articles from the data (newest first), pages them by read_tag cursors, and renders
 * each one for the calling user: counts from what was posted (comments, likes, shares), the
 * user's own flags (liked, favored, has_commented, subscribed), a fresh protected video URL, and
 * absolute URLs for files the server holds.
 */
final class Feed {

    private static final List<String> VIDEO_TYPES = Arrays.asList("video", "funny", "youtube_video");
    private static final List<String> SERVER_ONLY = Arrays.asList("lang", "categories", "city", "expiring");

    private final Data data;
    private final Store store;

    Feed(Data data, Store store) {
        this.data = data;
        this.store = store;
    }

    Map<String, Object> article(String id) {
        Map<String, Object> a = data.articleById.get(id);
        if (a == null) {
            throw Call.fail(404, 20002, "article " + id + " does not exist");
        }
        return a;
    }

    /**
     * The articles of a category in the caller's language, newest first, without those the user
     * hid. "rec" is every article, "videos" every video, "local" (or a city's key) the city's news.
     */
    List<Map<String, Object>> category(String category, Call call, String city) {
        String cat = category.toLowerCase(Locale.US);
        if ("local".equals(cat) && city.isEmpty() && call.user != null) {
            city = call.user.cityKey;
        }
        if (city.isEmpty() && data.city(cat) != null) {
            city = cat;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : data.articles) {
            if (!Data.inLanguage(a, call.lang) || hidden(a, call.user)) {
                continue;
            }
            boolean member;
            if (!city.isEmpty()) {
                member = Json.str(a, "city").equalsIgnoreCase(city);
            } else if ("rec".equals(cat) || cat.isEmpty()) {
                member = true;
            } else if ("videos".equals(cat)) {
                member = VIDEO_TYPES.contains(Json.str(a, "type"));
            } else {
                member = Json.str(a, "category").equalsIgnoreCase(cat) || inList(a.get("categories"), cat);
            }
            if (member) {
                out.add(a);
            }
        }
        return out;
    }

    boolean hidden(Map<String, Object> a, Store.User user) {
        return user != null && user.hidden.contains(Json.str(a, "id"));
    }

    private static boolean inList(Object list, String value) {
        List<Object> items = Json.list(list);
        if (items != null) {
            for (Object o : items) {
                if (String.valueOf(o).equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One page of a newest-first article list. Without a read_tag: the first page. With one (an
     * article's seq_id, as the app's lists send, or its id): the articles newer than it ("next")
     * or older than it ("prev"); an unknown cursor gives an empty "prev" page.
     */
    List<Map<String, Object>> page(List<Map<String, Object>> list, String readTag, boolean older, int size) {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> cursor = data.articleById.get(readTag);
        cursor = cursor != null ? cursor : data.articleBySeq.get(readTag);
        if (!readTag.isEmpty() && cursor == null && older) {
            return out;
        }
        String cursorKey = cursor == null ? null : key(cursor);
        for (Map<String, Object> a : list) {
            if (out.size() >= size) {
                break;
            }
            int cmp = cursorKey == null ? 0 : key(a).compareTo(cursorKey);
            if (cursorKey == null || (older ? cmp < 0 : cmp > 0)) {
                out.add(a);
            }
        }
        return out;
    }

    private static String key(Map<String, Object> a) {
        return Json.str(a, "published_at") + "\u0000" + Json.str(a, "id");
    }

    /** A list answer: {articles, refresh_id, ext_params}. */
    Map<String, Object> listAnswer(List<Map<String, Object>> page, Call call, String category, boolean withContent) {
        List<Object> articles = new ArrayList<>();
        for (Map<String, Object> a : page) {
            articles.add(render(a, call, withContent));
        }
        return Json.obj("articles", articles, "refresh_id", store.newRefreshId(),
                "ext_params", "src_cate=" + category.replace(" ", "_").toLowerCase(Locale.US));
    }

    /** An article as the app's NewsItemParser reads it, for the calling user. */
    Map<String, Object> render(Map<String, Object> article, Call call, boolean withContent) {
        Map<String, Object> a = Json.cast(Json.copy(article));
        String id = Json.str(a, "id");
        Store.User user = call.user;
        String expiring = Json.str(a, "expiring");
        for (String key : SERVER_ONLY) {
            a.remove(key);
        }
        // A gallery's text comes with it: its screen and the related galleries show it unfetched.
        if (!withContent && !"galary".equals(Json.str(a, "type"))) {
            a.remove("content");
        }
        List<Store.Comment> comments = store.comments(id);
        a.put("comments_count", comments.size());
        a.put("like_count", Json.num(a, "like_count", 0) + Store.count(store.likeCounts, id));
        a.put("shared_count", Json.num(a, "shared_count", 0) + Store.count(store.shareCounts, id));
        boolean commented = false;
        for (Store.Comment c : comments) {
            commented |= user != null && user.id.equals(c.userId);
        }
        a.put("liked", user != null && user.liked.contains(id));
        boolean favored = user != null && user.favorites.contains(id);
        a.put("favored", favored);
        a.put("fav_id", favored ? id : "");
        a.put("has_commented", commented);
        Map<String, Object> mediaRef = Json.map(a.get("media"));
        Map<String, Object> media = mediaRef == null ? null : data.media(Json.str(mediaRef, "id"));
        if (media != null) {
            a.put("media", Json.obj("id", Json.str(media, "id"), "avatar", Json.copy(media.get("avatar"))));
            if (!a.containsKey("source")) {
                a.put("source", Json.str(media, "title"));
            }
            if (!a.containsKey("site_url")) {
                a.put("site_url", Json.str(media, "site_url"));
            }
            a.put("subscribed", user != null && user.subscribed.contains(Json.str(media, "site_url")));
        }
        if (!a.containsKey("share_url")) {
            a.put("share_url", call.base + "/share/" + id);
        }
        a.put("timestamp", millis(Json.str(a, "published_at")));
        a.put("seq_id", data.seqById.get(id));
        if (!expiring.isEmpty()) {
            Map<String, Object> source = Json.map(a.get("video_source"));
            if (source == null) {
                source = Json.obj();
                a.put("video_source", source);
            }
            long expires = System.currentTimeMillis() / 1000 + data.configNumber("video", "expiring_seconds", 3600);
            String url = (expiring.startsWith("/") ? call.base : "") + expiring + "?expires=" + expires;
            source.put("expiring_mp4", Aes.encryptUrl(url));
            source.put("expire_at", expires);
        }
        return Json.cast(Data.resolve(a, call.base));
    }

    /** A topic as the app's list reads it (parseDetailArticles). */
    Map<String, Object> renderTopic(Map<String, Object> topic, Call call) {
        Map<String, Object> t = Json.obj("id", Json.str(topic, "id"),
                "type", topic.containsKey("type") ? Json.str(topic, "type") : "topic",
                "desc", Json.str(topic, "desc"), "title", Json.str(topic, "title"),
                "block_images", Json.copy(topic.get("block_images")), "images", Json.copy(topic.get("images")),
                "share_url", call.base + "/share/" + Json.str(topic, "id"), "detail", Json.str(topic, "detail"));
        return Json.cast(Data.resolve(t, call.base));
    }

    /** Plain text of an article (title and content without tags), lower case, for word search. */
    static String text(Map<String, Object> a) {
        return (Json.str(a, "title") + " " + Json.str(a, "content").replaceAll("<[^>]*>", " ")).toLowerCase(Locale.ROOT);
    }

    static long millis(String utc) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(utc).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
