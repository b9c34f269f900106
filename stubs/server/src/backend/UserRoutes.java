package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the app's server for local runs and tests: the user endpoints. Registration of a
 * device, sign-in of an account and language change (POST users/), the user's categories, city,
 * favourites, notifications (replies to the user's comments), push token bindings, promotion
 * code and balance choice.
 */
final class UserRoutes {

    private final Data data;
    private final Store store;
    private final Feed feed;

    UserRoutes(Data data, Store store, Feed feed) {
        this.data = data;
        this.store = store;
        this.feed = feed;
    }

    void register(Router r) {
        r.add("POST", "users", this::users);
        r.add("GET", "categories", (c, v) -> categoryList(c.lang, null));
        r.add("GET", "users/mine/categories", (c, v) -> c.requireUser().categories);
        r.add("POST", "users/mine/categories", this::saveCategories);
        r.add("POST", "users/mine/city", this::setCity);
        r.add("GET", "users/mine/favorites", this::favorites);
        r.add("POST", "users/mine/favorites", this::addFavorite);
        r.add("DELETE", "users/mine/favorites", this::removeFavorite);
        r.add("GET", "users/mine/notifications/count", this::unreadCount);
        r.add("GET", "users/mine/notifications/unread", (c, v) -> notifications(c, true));
        r.add("GET", "users/mine/notifications", (c, v) -> notifications(c, false));
        r.add("GET", "users/mine/notifications/{id}", this::readNotification);
        r.add("POST", "users/mine/binding/{token}", this::bind);
        r.add("DELETE", "users/mine/binding/all", this::unbindAll);
        r.add("GET", "users/mine/promotion", (c, v) -> Json.obj("pcode", c.requireUser().promotionCode()));
        r.add("POST", "users/mine/sync", this::syncPrefer);
    }

    /**
     * user_info.source "android" registers the device (source_uid = device id); another source
     * signs an account in (source_uid, oauth_token), and lang_switch 1 moves it to the caller's
     * language. The answer carries login_info with the token the app sends back as
     * "Authorization: HIN token", the balance, the categories, the city and the inviter.
     */
    private Object users(Call c, Map<String, String> v) {
        Map<String, Object> info = Json.map(c.json().get("user_info"));
        if (info == null) {
            throw Call.fail(400, 10002, "user_info missing");
        }
        String source = Json.str(info, "source");
        boolean device = "android".equals(source);
        String uid = Json.str(info, "source_uid");
        if (!device && uid.isEmpty()) {
            uid = Json.str(info, "oauth_token");
        }
        if (source.isEmpty() || uid.isEmpty()) {
            throw Call.fail(400, 10002, "source and source_uid are required");
        }
        Store.User user = store.account(source, uid);
        if (user == null && !device) {
            user = store.userByToken(Json.str(info, "oauth_token"));
        }
        boolean known = user != null;
        if (user == null) {
            user = store.newUser(source, uid);
            user.name = device ? data.text("guest_name", c.lang) + " " + user.id : "";
            user.avatar = Json.str(data.config, "default_avatar");
        }
        readPromotionBlob(user, Json.str(info, "promotion"));
        if (!device) {
            user.name = info.containsKey("name") ? Json.str(info, "name") : user.name;
            user.avatar = Json.str(info, "avatar").isEmpty() ? user.avatar : Json.str(info, "avatar");
            user.gender = (int) Json.num(info, "gender", user.gender);
            String did = Json.str(info, "d_sid");
            Store.User deviceUser = did.isEmpty() ? store.users.get(Json.str(info, "device_uid")) : store.account("android", did);
            if (deviceUser != null) {
                user.deviceUserId = deviceUser.id;
            }
        }
        if (user.lang == null || !user.lang.equals(c.lang) || user.categories.isEmpty()) {
            user.lang = c.lang;
            user.categories = categoryList(c.lang, "default");
            user.customized = false;
        }
        if (user.cityKey.isEmpty()) {
            Map<String, Object> city = AppRoutes.ipCity(data, c);
            user.cityKey = city == null ? "" : Json.str(city, "name");
        }
        c.user = user;
        Map<String, Object> avatar = Json.obj("origin", user.avatar);
        Map<String, Object> login = Json.obj("id", user.id, "gender", user.gender, "name", user.name,
                "token", user.token, "source", user.source, "has_registered", known, "avatar", avatar);
        List<Map<String, Object>> interests = new ArrayList<>();
        for (Map<String, Object> cat : categoryList(c.lang, "interest")) {
            interests.add(Json.obj("category", cat.get("name"), "title", cat.get("title")));
        }
        Map<String, Object> city = data.city(user.cityKey);
        Map<String, Object> answer = Json.obj("login_info", login, "pu_balance", balance(user),
                "categories", user.categories, "show_interest", !interests.isEmpty() && !user.customized,
                "interests", interests, "promotion", promotion(data, store, user, c));
        if (city != null) {
            answer.put("city", Json.obj("name", Json.str(city, "name"), "title", AppRoutes.title(data, city, c.lang)));
        }
        return Data.resolve(answer, c.base);
    }

    /** The registration's "promotion" field: URL-encoded AES of {p_code, referrer, did, ...}. */
    private void readPromotionBlob(Store.User user, String blob) {
        if (blob.isEmpty()) {
            return;
        }
        try {
            Map<String, Object> promo = Json.parseObject(Aes.decrypt(Aes.urlDecode(blob)));
            String code = Json.str(promo, "p_code");
            Store.User parent = code.isEmpty() ? null : store.userByPromotionCode(code);
            if (parent != null && parent != user && user.parentCode.isEmpty()) {
                user.parentCode = code;
            }
            if (!Json.str(promo, "referrer").isEmpty()) {
                user.referrer = Aes.urlDecode(Json.str(promo, "referrer"));
            }
        } catch (RuntimeException e) {
            throw Call.fail(400, 10002, "promotion is not an encrypted JSON object");
        }
    }

    /** {device: {revenue, coins}, fb: {...}}: the device account and the signed-in account. */
    private Map<String, Object> balance(Store.User user) {
        Map<String, Object> out = Json.obj();
        Store.User device = "android".equals(user.source) ? user : store.users.get(user.deviceUserId);
        if (device != null) {
            out.put("device", Json.obj("revenue", 0, "coins", device.coins));
        }
        if (!"android".equals(user.source)) {
            out.put("fb", Json.obj("revenue", 0, "coins", user.coins));
        }
        return out;
    }

    /** {join_cash, p_name, avatar{thumbnail}}: the configured join cash and the user's inviter. */
    static Map<String, Object> promotion(Data data, Store store, Store.User user, Call c) {
        Map<String, Object> out = Json.obj("join_cash", data.configNumber("promotion", "join_cash", 50));
        Store.User parent = user.parentCode.isEmpty() ? null : store.userByPromotionCode(user.parentCode);
        if (parent != null) {
            out.put("p_name", parent.name);
            out.put("avatar", Json.obj("thumbnail", Data.resolve(parent.avatar, c.base)));
        }
        return out;
    }

    /** [{name, title}] of a language; flag keeps only the categories marked with it. */
    private List<Map<String, Object>> categoryList(String lang, String flag) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> cat : data.categories(lang)) {
            if (flag == null || Json.bool(cat, flag)) {
                out.add(Json.obj("name", Json.str(cat, "name"), "title", Json.str(cat, "title")));
            }
        }
        return out;
    }

    private Object saveCategories(Call c, Map<String, String> v) {
        Store.User u = c.requireUser();
        List<Object> items = Json.list(c.json().get("categories"));
        if (items == null) {
            throw Call.fail(400, 10002, "categories missing");
        }
        List<Map<String, Object>> chosen = new ArrayList<>();
        for (Object o : items) {
            Map<String, Object> item = Json.map(o);
            String name = Json.str(item, "category").isEmpty() ? Json.str(item, "name") : Json.str(item, "category");
            if (!name.isEmpty()) {
                chosen.add(Json.obj("name", name, "title", Json.str(item, "title")));
            }
        }
        u.categories = chosen;
        u.customized = true;
        return Json.obj();
    }

    /**
     * Sets the user's city and answers {cates}: the user's categories with the local one
     * (the data's "local" category, or the former city) named by the city.
     */
    private Object setCity(Call c, Map<String, String> v) {
        Store.User u = c.requireUser();
        Map<String, Object> city = AppRoutes.findCity(data, Json.str(c.json(), "name"));
        if (city == null) {
            throw Call.fail(404, 10004, "unknown city " + Json.str(c.json(), "name"));
        }
        List<String> localNames = new ArrayList<>();
        for (Map<String, Object> cat : data.categories(u.lang)) {
            if (Json.bool(cat, "local")) {
                localNames.add(Json.str(cat, "name").toLowerCase());
            }
        }
        Map<String, Object> entry = Json.obj("name", Json.str(city, "name"), "title", AppRoutes.title(data, city, u.lang));
        boolean replaced = false;
        for (int i = 0; i < u.categories.size(); i++) {
            String name = Json.str(u.categories.get(i), "name");
            if (localNames.contains(name.toLowerCase()) || name.equalsIgnoreCase(u.cityKey)) {
                u.categories.set(i, entry);
                replaced = true;
            }
        }
        if (!replaced && Json.num(c.json(), "custom", 0) == 0) {
            u.categories.add(entry);
        }
        u.cityKey = Json.str(city, "name");
        return Json.obj("cates", u.categories);
    }

    /** Favourites, newest first; read_tag (an article id) asks for those saved before it. */
    private Object favorites(Call c, Map<String, String> v) {
        Store.User u = c.requireUser();
        List<String> ids = new ArrayList<>(u.favorites);
        Collections.reverse(ids);
        String tag = c.param("read_tag");
        int start = tag.isEmpty() ? 0 : ids.indexOf(tag) + 1;
        List<Object> out = new ArrayList<>();
        if (start > 0 || tag.isEmpty()) {
            for (String id : ids.subList(start, Math.min(ids.size(), start + data.pageSize()))) {
                out.add(feed.render(feed.article(id), c, true));
            }
        }
        return out;
    }

    private Object addFavorite(Call c, Map<String, String> v) {
        Store.User u = c.requireUser();
        String id = c.field("article_id").isEmpty() ? c.field("news_id") : c.field("article_id");
        feed.article(id);
        if (u.favorites.contains(id)) {
            throw Call.fail(409, 10020, "already a favourite");
        }
        u.favorites.add(id);
        return Json.obj("fav_id", id, "count", u.favorites.size());
    }

    private Object removeFavorite(Call c, Map<String, String> v) {
        Store.User u = c.requireUser();
        boolean removed = u.favorites.remove(c.field("article_id"));
        return Json.obj("removed", removed, "count", u.favorites.size());
    }

    private Object unreadCount(Call c, Map<String, String> v) {
        int count = 0;
        for (Store.Notice n : store.notices(c.requireUser().id)) {
            count += n.read ? 0 : 1;
        }
        return Json.obj("count", count);
    }

    /**
     * The user's notifications, newest first, 10 (count) a page: action "next" with read_tag gives
     * those newer than it, "prev" those older. status 1 = read, 0 = unread.
     */
    private Object notifications(Call c, boolean unreadOnly) {
        Store.User u = c.requireUser();
        String tag = c.param("read_tag");
        long cursor = tag.isEmpty() ? -1 : Call.number(tag);
        boolean older = "prev".equals(c.param("action"));
        int count = c.intParam("count", 10);
        List<Object> out = new ArrayList<>();
        for (Store.Notice n : store.notices(u.id)) {
            boolean inRange = cursor < 0 || (older ? n.id < cursor : n.id > cursor);
            if (inRange && !(unreadOnly && n.read) && out.size() < count) {
                Store.Comment reply = store.commentById.get(n.commentId);
                Map<String, Object> item = Json.obj("id", String.valueOf(n.id), "create_at", n.createAt,
                        "status", n.read ? 1 : 0, "article", feed.render(feed.article(n.articleId), c, false));
                if (reply != null) {
                    item.put("event_item", Json.obj("id", String.valueOf(reply.id), "create_at", reply.createAt,
                            "content", reply.content, "user", Json.obj("id", reply.userId, "name", reply.userName,
                                    "avatar", Json.obj("origin", Data.resolve(reply.userAvatar, c.base))),
                            "replied_comment_content", reply.repliedContent));
                }
                out.add(item);
            }
        }
        return out;
    }

    private Object readNotification(Call c, Map<String, String> v) {
        for (Store.Notice n : store.notices(c.requireUser().id)) {
            if (String.valueOf(n.id).equals(v.get("id"))) {
                n.read = true;
                return Json.obj("id", v.get("id"), "status", 1);
            }
        }
        throw Call.fail(404, 10004, "notification " + v.get("id") + " does not exist");
    }

    private Object bind(Call c, Map<String, String> v) {
        Store.User u = c.requireUser();
        Map<String, Object> info = Json.map(c.json().get("user_info"));
        if (info == null || Json.str(info, "id").isEmpty()) {
            throw Call.fail(400, 10002, "user_info.id missing");
        }
        u.pushBindings.put(v.get("token"), Json.obj("model", Json.str(info, "id"), "params", Json.copy(c.query)));
        return Json.obj("bound", u.pushBindings.size());
    }

    /** The user named by the Authorization token: after a sign-in or a language change, the former one. */
    private Object unbindAll(Call c, Map<String, String> v) {
        Store.User u = c.requireUser();
        int removed = u.pushBindings.size();
        u.pushBindings.clear();
        return Json.obj("removed", removed);
    }

    /** p_user_prefer "fb" or "device": that account takes the coins of both. */
    private Object syncPrefer(Call c, Map<String, String> v) {
        Store.User device = store.users.get(c.field("device_uid"));
        Store.User account = store.users.get(c.field("fb_user_id"));
        String prefer = c.field("p_user_prefer");
        if (device == null || account == null || !("fb".equals(prefer) || "device".equals(prefer))) {
            throw Call.fail(400, 10002, "device_uid, fb_user_id and p_user_prefer (fb or device) are required");
        }
        Store.User keep = "fb".equals(prefer) ? account : device;
        Store.User drop = keep == account ? device : account;
        keep.coins += drop.coins;
        drop.coins = 0;
        keep.prefer = prefer;
        return Json.obj("pu_balance", balance(account));
    }
}
