package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in of the app's server for local runs and tests: the article endpoints. Category lists
 * (next/prev, video tab, local city, headline), article detail and read records, similar
 * articles, topics, word search, likes, reports, not-interested, shares, staying, the expiring
 * video URL, promotion reading stats and comments (post, pages, hot and normal, likes; a reply
 * becomes a notification of the replied user).
 */
final class ArticleRoutes {

    private final Data data;
    private final Store store;
    private final Feed feed;

    ArticleRoutes(Data data, Store store, Feed feed) {
        this.data = data;
        this.store = store;
        this.feed = feed;
    }

    void register(Router r) {
        r.add("GET", "categories/{cat}/articles/next", (c, v) -> list(c, v.get("cat"), false));
        r.add("GET", "categories/{cat}/articles/prev", (c, v) -> list(c, v.get("cat"), true));
        r.add("GET", "categories/rec/videos/next", (c, v) -> list(c, "videos", false));
        r.add("GET", "categories/rec/videos/prev", (c, v) -> list(c, "videos", true));
        r.add("GET", "categories/{cat}/articles/headline", this::headline);
        r.add("GET", "articles/{tag}/{id}", this::detail);
        r.add("GET", "articles/{id}", this::offline);
        r.add("GET", "articles/{tag}/{id}/similar_articles", this::similar);
        r.add("GET", "topics/{id}", this::topic);
        r.add("DELETE", "topics/{id}", this::dislikeTopic);
        r.add("GET", "thesaurus/words", this::search);
        r.add("POST", "articles/{tag}/{id}/likes", (c, v) -> like(c, v.get("id"), true));
        r.add("DELETE", "articles/{tag}/{id}/likes", (c, v) -> like(c, v.get("id"), false));
        r.add("POST", "articles/{tag}/{id}/report", (c, v) -> hide(c, v.get("id"), false));
        r.add("POST", "articles/{tag}/{id}/unlike", (c, v) -> hide(c, v.get("id"), true));
        r.add("POST", "articles/{tag}/{id}/shares", this::share);
        r.add("POST", "articles/{tag}/{id}/staying", this::staying);
        r.add("POST", "articles/{tag}/{id}/expiring", (c, v) -> feed.render(feed.article(v.get("id")), c, true));
        r.add("POST", "articles/{tag}/{id}/promotion", this::promotionRead);
        r.add("GET", "articles/{tag}/{id}/comments", this::comments);
        r.add("POST", "articles/{tag}/{id}/comments", this::postComment);
        r.add("GET", "articles/{tag}/{id}/comments/mixed", this::mixedComments);
        r.add("POST", "articles/{tag}/{id}/comments/{cid}/likes", this::likeComment);
    }

    /**
     * A category page: "next" is the newest page (or newer than read_tag), "prev" older than read_tag.
     * A "next" page carries the category's banner_info ({pos, url}, the list's web card) when its data holds one.
     */
    private Object list(Call c, String category, boolean older) {
        boolean offline = "offline".equals(c.param("mode"));
        List<Map<String, Object>> all = feed.category(category, c, c.param("city"));
        int size = c.intParam("count", data.pageSize());
        Map<String, Object> answer = feed.listAnswer(feed.page(all, c.param("read_tag"), older, size), c, category, offline);
        if (!older && c.param("read_tag").isEmpty() && !offline) {
            addTopics(answer, category, c);
        }
        for (Map<String, Object> cat : data.categories(c.lang)) {
            if (!older && !offline && Json.str(cat, "name").equalsIgnoreCase(category) && cat.get("banner_info") != null) {
                answer.put("banner_info", Data.resolve(cat.get("banner_info"), c.base));
            }
        }
        return answer;
    }

    /** The first page of a category carries its topics ({loc, data}) as the app's list inserts them. */
    private void addTopics(Map<String, Object> answer, String category, Call c) {
        List<Object> topics = new ArrayList<>();
        long loc = 0;
        for (Map<String, Object> t : data.topics) {
            if (Json.str(t, "category").equalsIgnoreCase(category) && Data.inLanguage(t, c.lang)
                    && (c.user == null || !c.user.hiddenTopics.contains(Json.str(t, "id")))) {
                topics.add(feed.renderTopic(t, c));
                loc = topics.size() == 1 ? Json.num(t, "loc", 0) : loc;
            }
        }
        if (!topics.isEmpty()) {
            answer.put("topics", Json.obj("loc", loc, "data", topics));
        }
    }

    /** The quick-read headline: the newest top_n articles of the category the user has not read. */
    private Object headline(Call c, Map<String, String> v) {
        List<Map<String, Object>> unread = new ArrayList<>();
        for (Map<String, Object> a : feed.category(v.get("cat"), c, "")) {
            if (c.user == null || !c.user.read.contains(Json.str(a, "id"))) {
                unread.add(a);
            }
        }
        int topN = Math.max(1, c.intParam("top_n", data.pageSize()));
        return feed.listAnswer(unread.subList(0, Math.min(topN, unread.size())), c, v.get("cat"), false);
    }

    /** The article with its content; unless mode=offline (a preload), the user's read is recorded. */
    private Object detail(Call c, Map<String, String> v) {
        Map<String, Object> a = feed.article(v.get("id"));
        if (c.user != null && !"offline".equals(c.param("mode"))) {
            c.user.read.add(v.get("id"));
        }
        return feed.render(a, c, true);
    }

    /** v1 articles/{id}/: mode=reonline records a read made offline; otherwise as the detail. */
    private Object offline(Call c, Map<String, String> v) {
        if ("reonline".equals(c.param("mode"))) {
            feed.article(v.get("id"));
            c.requireUser().read.add(v.get("id"));
            return Json.obj("id", v.get("id"), "read", true);
        }
        return detail(c, v);
    }

    /** Articles of the same category ranked by title words in common (galleries for "galary"). */
    private Object similar(Call c, Map<String, String> v) {
        final Map<String, Object> a = feed.article(v.get("id"));
        boolean gallery = "galary".equals(v.get("tag"));
        final Set<String> words = words(Json.str(a, "title"));
        List<Map<String, Object>> candidates = new ArrayList<>();
        for (Map<String, Object> o : feed.category(gallery ? "rec" : Json.str(a, "category"), c, "")) {
            boolean isGallery = Arrays.asList("galary", "image").contains(Json.str(o, "type"));
            if (o != a && (!gallery || isGallery)) {
                candidates.add(o);
            }
        }
        List<Map<String, Object>> ranked = new ArrayList<>(candidates);
        Collections.sort(ranked, (x, y) -> common(words, y) - common(words, x));
        return feed.listAnswer(ranked.subList(0, Math.min(data.pageSize(), ranked.size())), c, "similar", false);
    }

    private static Set<String> words(String text) {
        Set<String> out = new HashSet<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (w.length() > 2) {
                out.add(w);
            }
        }
        return out;
    }

    private static int common(Set<String> words, Map<String, Object> a) {
        Set<String> other = words(Json.str(a, "title"));
        other.retainAll(words);
        return other.size();
    }

    private Map<String, Object> topicById(String id) {
        for (Map<String, Object> t : data.topics) {
            if (Json.str(t, "id").equals(id)) {
                return t;
            }
        }
        throw Call.fail(404, 10004, "topic " + id + " does not exist");
    }

    private Object topic(Call c, Map<String, String> v) {
        Map<String, Object> t = topicById(v.get("id"));
        List<Map<String, Object>> items = new ArrayList<>();
        List<Object> ids = Json.list(t.get("article_ids"));
        for (Object id : ids == null ? new ArrayList<Object>() : ids) {
            Map<String, Object> a = data.articleById.get(String.valueOf(id));
            if (a != null && !feed.hidden(a, c.user)) {
                items.add(a);
            }
        }
        return feed.listAnswer(items, c, "topic", false);
    }

    private Object dislikeTopic(Call c, Map<String, String> v) {
        c.requireUser().hiddenTopics.add(Json.str(topicById(v.get("id")), "id"));
        return Json.obj();
    }

    /** Articles whose title or text hold every word (oid, the article a search starts from, filters none); size and from page. */
    private Object search(Call c, Map<String, String> v) {
        String[] terms = c.param("words").toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> a : feed.category("rec", c, "")) {
            String text = Feed.text(a);
            boolean all = !terms[0].isEmpty();
            for (String t : terms) {
                all &= text.contains(t);
            }
            if (all) {
                hits.add(a);
            }
        }
        int from = Math.min(Math.max(0, c.intParam("from", 0)), hits.size());
        int size = Math.max(0, c.intParam("size", 20));
        return feed.listAnswer(hits.subList(from, Math.min(hits.size(), from + size)), c, "search", false);
    }

    private Object like(Call c, String id, boolean like) {
        Store.User u = c.requireUser();
        feed.article(id);
        if (like) {
            if (!u.liked.add(id)) {
                throw Call.fail(409, 20003, "already liked");
            }
            Store.bump(store.likeCounts, id, 1);
        } else if (u.liked.remove(id)) {
            Store.bump(store.likeCounts, id, -1);
        }
        Map<String, Object> a = feed.render(feed.article(id), c, false);
        return Json.obj("liked", like, "like_count", a.get("like_count"));
    }

    /** Report or not-interested: either way the article leaves the user's lists. */
    private Object hide(Call c, String id, boolean notInterested) {
        Store.User u = c.requireUser();
        feed.article(id);
        if (!u.hidden.add(id) && notInterested) {
            throw Call.fail(409, 20007, "already marked not interesting");
        }
        return Json.obj("reason", c.field("reason"), "event_type", c.field("event_type"));
    }

    private Object share(Call c, Map<String, String> v) {
        feed.article(v.get("id"));
        Store.bump(store.shareCounts, v.get("id"), 1);
        return Json.obj("shared_count", feed.render(feed.article(v.get("id")), c, false).get("shared_count"));
    }

    private Object staying(Call c, Map<String, String> v) {
        feed.article(v.get("id"));
        c.requireUser().read.add(v.get("id"));
        return Json.obj("duration", Json.num(c.json(), "duration", 0));
    }

    /**
     * read_data is the AES text of the reading record. The first record of an article earns the
     * configured coins; the answer also carries the user's inviter (promotion).
     */
    private Object promotionRead(Call c, Map<String, String> v) {
        Store.User u = c.requireUser();
        feed.article(v.get("id"));
        Map<String, Object> record;
        try {
            record = Json.parseObject(Aes.decrypt(Json.str(c.json(), "read_data")));
        } catch (RuntimeException e) {
            throw Call.fail(400, 10002, "read_data is not an encrypted JSON record");
        }
        u.readStats.add(record);
        long gain = 0;
        if (Json.num(record, "words", 0) > 0 && u.rewarded.add(v.get("id"))) {
            gain = data.configNumber("promotion", "coins_per_read", 10);
            u.coins += gain;
        }
        return Json.obj("gain_coins", gain, "coins", u.coins, "promotion", UserRoutes.promotion(data, store, u, c));
    }

    private Map<String, Object> renderComment(Store.Comment m, Call c) {
        Map<String, Object> out = Json.obj("id", String.valueOf(m.id), "create_at", m.createAt, "content", m.content,
                "user", Json.obj("id", m.userId, "name", m.userName, "avatar", Json.obj("origin", m.userAvatar)),
                "liked", c.user != null && m.likes.contains(c.user.id), "like_count", m.likeCount(),
                "replied_comment_content", m.repliedContent);
        if (m.repliedUser != null) {
            out.put("replied_user_info", m.repliedUser);
        }
        return Json.cast(Data.resolve(out, c.base));
    }

    /** Comments newest first; read_tag (a comment id) asks for those older than it. */
    private Object comments(Call c, Map<String, String> v) {
        feed.article(v.get("id"));
        long before = c.param("read_tag").isEmpty() ? Long.MAX_VALUE : Call.number(c.param("read_tag"));
        int count = c.intParam("count", 10);
        List<Object> out = new ArrayList<>();
        for (Store.Comment m : store.comments(v.get("id"))) {
            if (m.id < before && out.size() < count) {
                out.add(renderComment(m, c));
            }
        }
        return out;
    }

    private Object postComment(Call c, Map<String, String> v) {
        Store.User u = c.requireUser();
        feed.article(v.get("id"));
        String content = Json.str(c.json(), "content").trim();
        if (content.isEmpty()) {
            throw Call.fail(400, 20005, "empty comment");
        }
        String replyTo = Json.str(c.json(), "reply_to_comment_id");
        Store.Comment target = replyTo.isEmpty() ? null : store.commentById.get(Call.number(replyTo));
        if (!replyTo.isEmpty() && target == null) {
            throw Call.fail(404, 20004, "comment " + replyTo + " does not exist");
        }
        Store.Comment m = store.newComment(v.get("id"), u, content);
        if (target != null) {
            m.repliedContent = target.content;
            m.repliedUser = Json.obj("id", target.userId, "name", target.userName,
                    "avatar", Json.obj("origin", target.userAvatar));
            if (store.users.containsKey(target.userId) && !target.userId.equals(u.id)) {
                store.notify(target.userId, v.get("id"), m.id);
            }
        }
        return renderComment(m, c);
    }

    /** {hot: the most liked (up to 3, at least one like), normal: the newest page, total_count}. */
    private Object mixedComments(Call c, Map<String, String> v) {
        feed.article(v.get("id"));
        List<Store.Comment> all = store.comments(v.get("id"));
        List<Store.Comment> liked = new ArrayList<>();
        for (Store.Comment m : all) {
            if (m.likeCount() > 0) {
                liked.add(m);
            }
        }
        Collections.sort(liked, (x, y) -> Long.compare(y.likeCount(), x.likeCount()));
        List<Object> hot = new ArrayList<>();
        for (Store.Comment m : liked.subList(0, Math.min(3, liked.size()))) {
            hot.add(renderComment(m, c));
        }
        List<Object> normal = new ArrayList<>();
        for (Store.Comment m : all.subList(0, Math.min(10, all.size()))) {
            normal.add(renderComment(m, c));
        }
        return Json.obj("hot", hot, "normal", normal, "total_count", all.size());
    }

    private Object likeComment(Call c, Map<String, String> v) {
        Store.User u = c.requireUser();
        Store.Comment m = store.commentById.get(Call.number(v.get("cid")));
        if (m == null || !m.articleId.equals(v.get("id"))) {
            throw Call.fail(404, 20004, "comment " + v.get("cid") + " does not exist");
        }
        if (!m.likes.add(u.id)) {
            throw Call.fail(409, 20003, "already liked");
        }
        return Json.obj("like_count", m.likeCount());
    }
}
