package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in of the app's server for local runs and tests: the media (news source) endpoints.
 * The media of the caller's language, search by name, subscribe and unsubscribe by site_url,
 * the user's subscriptions, and one media's articles; each media carries the user's
 * subscription, its unread count (its articles the user has not read) and its newest article.
 */
final class MediaRoutes {

    private static final int PAGE = 20;

    private final Data data;
    private final Feed feed;

    MediaRoutes(Data data, Feed feed) {
        this.data = data;
        this.feed = feed;
    }

    void register(Router r) {
        r.add("GET", "medias", this::all);
        r.add("GET", "medias/search", this::search);
        r.add("GET", "medias/subscribed", this::subscribed);
        r.add("POST", "medias/subscribing", (c, v) -> subscribe(c, true));
        r.add("DELETE", "medias/subscribing", (c, v) -> subscribe(c, false));
        r.add("GET", "medias/{id}/articles", this::articles);
    }

    private List<Map<String, Object>> medias(Call c) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : data.medias) {
            if (Data.inLanguage(m, c.lang)) {
                out.add(m);
            }
        }
        return out;
    }

    private List<Map<String, Object>> articlesOf(Map<String, Object> media, Call c) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : feed.category("rec", c, "")) {
            if (Json.str(Json.map(a.get("media")), "id").equals(Json.str(media, "id"))) {
                out.add(a);
            }
        }
        return out;
    }

    private Map<String, Object> render(Map<String, Object> m, Call c) {
        Map<String, Object> out = Json.cast(Json.copy(m));
        out.remove("lang");
        out.put("subscribed", c.user != null && c.user.subscribed.contains(Json.str(m, "site_url")));
        List<Map<String, Object>> articles = articlesOf(m, c);
        int unread = 0;
        for (Map<String, Object> a : articles) {
            unread += c.user != null && c.user.read.contains(Json.str(a, "id")) ? 0 : 1;
        }
        out.put("unread_count", unread);
        if (!articles.isEmpty()) {
            out.put("last_published_article", Json.obj("published_at", Json.str(articles.get(0), "published_at"),
                    "title", Json.str(articles.get(0), "title")));
        }
        return Json.cast(Data.resolve(out, c.base));
    }

    /** All media, 20 (count) a page; read_tag (a media id) asks for those after it. */
    private Object all(Call c, Map<String, String> v) {
        List<Map<String, Object>> list = medias(c);
        int start = 0;
        if (!c.param("read_tag").isEmpty()) {
            start = list.indexOf(data.media(c.param("read_tag"))) + 1;
            start = start == 0 ? list.size() : start;
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : list.subList(start, Math.min(list.size(), start + c.intParam("count", PAGE)))) {
            out.add(render(m, c));
        }
        return out;
    }

    private Object search(Call c, Map<String, String> v) {
        String name = c.param("name").trim().toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : medias(c)) {
            String text = (Json.str(m, "name") + " " + Json.str(m, "title")).toLowerCase(Locale.ROOT);
            if (!name.isEmpty() && text.contains(name)) {
                out.add(render(m, c));
            }
        }
        return out;
    }

    /** The user's subscriptions in the order made, by page (from 1) of count. */
    private Object subscribed(Call c, Map<String, String> v) {
        Store.User u = c.requireUser();
        List<Map<String, Object>> mine = new ArrayList<>();
        for (String site : u.subscribed) {
            Map<String, Object> m = data.media(site);
            if (m != null) {
                mine.add(m);
            }
        }
        int count = c.intParam("count", PAGE);
        int start = Math.min(mine.size(), Math.max(0, c.intParam("page", 1) - 1) * count);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : mine.subList(start, Math.min(mine.size(), start + count))) {
            out.add(render(m, c));
        }
        return out;
    }

    private Object subscribe(Call c, boolean on) {
        Store.User u = c.requireUser();
        String site = c.field("site_url");
        if (data.media(site) == null) {
            throw Call.fail(404, 10004, "no media with site_url " + site);
        }
        if (on) {
            u.subscribed.add(site);
        } else {
            u.subscribed.remove(site);
        }
        return Json.obj("subscribed", on, "count", u.subscribed.size());
    }

    /** One media's articles, newest first, 20 (count) a page older than read_tag. */
    private Object articles(Call c, Map<String, String> v) {
        Map<String, Object> m = data.media(v.get("id"));
        if (m == null) {
            throw Call.fail(404, 10004, "media " + v.get("id") + " does not exist");
        }
        String tag = c.param("read_tag");
        List<Map<String, Object>> page = feed.page(articlesOf(m, c), tag, !tag.isEmpty(), c.intParam("count", PAGE));
        return feed.listAnswer(page, c, "media", false);
    }
}
