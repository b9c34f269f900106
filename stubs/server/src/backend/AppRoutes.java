package backend;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Stand-in of the app's server for local runs and tests: the app-level endpoints. Cities (list,
 * by IP, by address), weather (by city or by the AES-encrypted lat/lng), feedback, user
 * settings, install referrer, media statement, the election vote, cricket matches, pulled pushes
 * (efficient, latency, replies to the user's comments), fat push and its reports, the app
 * release check and the event-log upload (GET apps/logs answers the events received so far, GET
 * apps/channel/referrer?did= the referrer a device reported).
 */
final class AppRoutes {

    private final Data data;
    private final Store store;
    private final Feed feed;

    AppRoutes(Data data, Store store, Feed feed) {
        this.data = data;
        this.store = store;
        this.feed = feed;
    }

    void register(Router r) {
        r.add("GET", "categories/cities", this::cities);
        r.add("GET", "apps/ip2city", (c, v) -> cityAnswer(ipCity(data, c), c));
        r.add("POST", "users/mine/origin_city", this::originCity);
        r.add("GET", "categories/local/weather", this::weather);
        r.add("POST", "apps/feedback", (c, v) -> feedback(c, "feedback"));
        r.add("POST", "apps/media_cooperation", (c, v) -> feedback(c, "media_cooperation"));
        r.add("POST", "apps/media_feedback", (c, v) -> feedback(c, "media_feedback"));
        r.add("GET", "apps/user_settings", this::settings);
        r.add("POST", "apps/channel/referrer", this::referrer);
        r.add("GET", "apps/channel/referrer",
                (c, v) -> Json.obj("referrer", store.referrersByDevice.getOrDefault(c.param("did"), "")));
        r.add("GET", "apps/media_statement", (c, v) -> Json.obj("statement", data.text("media_statement", c.lang)));
        r.add("GET", "apps/up_election", (c, v) -> elections(c));
        r.add("POST", "apps/up_election", this::vote);
        r.add("GET", "categories/{cat}/activity", this::cricket);
        r.add("GET", "apps/efficientpush", this::efficientPush);
        r.add("GET", "apps/fatpush", this::fatPush);
        r.add("POST", "apps/fatpushconfirm", this::confirmFatPush);
        r.add("POST", "articles/{id}/notifications", this::pushClick);
        r.add("GET", "apps/update", this::update);
        r.add("POST", "apps/update", this::reportUpdate);
        r.add("POST", "apps/logs", this::logs);
        r.add("GET", "apps/logs", (c, v) -> Json.obj("logs", new ArrayList<>(store.logs)));
    }

    /** The geocoding service the app asks for a city's coordinates (its "geocode_url" setting). */
    void registerFiles(Router r) {
        r.add("GET", "maps/api/geocode/json", this::geocode);
    }

    /** {status, results: [{formatted_address, geometry: {location: {lat, lng}}}]} of the city the address names. */
    private Object geocode(Call c, Map<String, String> v) {
        Map<String, Object> city = findCity(data, c.param("address").trim().replace(' ', '-'));
        if (city == null) {
            return Json.obj("status", "ZERO_RESULTS", "results", new ArrayList<Object>());
        }
        Map<String, Object> location = Json.obj("lat", city.get("lat"), "lng", city.get("lng"));
        Map<String, Object> result = Json.obj("formatted_address", title(data, city, data.defaultLanguage()),
                "geometry", Json.obj("location", location));
        return Json.obj("status", "OK", "results", new ArrayList<Object>(Arrays.asList(result)));
    }

    /** A city's title in a language: "title" is a text or {lang: text}. */
    static String title(Data data, Map<String, Object> city, String lang) {
        Map<String, Object> titles = Json.map(city.get("title"));
        if (titles == null) {
            return Json.str(city, "title");
        }
        String t = Json.str(titles, lang);
        return t.isEmpty() ? Json.str(titles, data.defaultLanguage()) : t;
    }

    /** A city by its key, one of its aliases, or its title in any language made a slug ("New Delhi" = new-delhi). */
    static Map<String, Object> findCity(Data data, String slug) {
        if (slug == null || slug.isEmpty()) {
            return null;
        }
        for (Map<String, Object> city : data.cities) {
            List<String> names = new ArrayList<>();
            names.add(Json.str(city, "name"));
            List<Object> aliases = Json.list(city.get("alias"));
            for (Object a : aliases == null ? new ArrayList<Object>() : aliases) {
                names.add(String.valueOf(a));
            }
            Map<String, Object> titles = Json.map(city.get("title"));
            for (Object t : titles == null ? Arrays.<Object>asList(Json.str(city, "title")) : titles.values()) {
                names.add(String.valueOf(t));
            }
            for (String n : names) {
                if (n.replace(' ', '-').equalsIgnoreCase(slug)) {
                    return city;
                }
            }
        }
        return null;
    }

    /** The city of the caller's address: the first config.json ip_cities prefix that matches. */
    static Map<String, Object> ipCity(Data data, Call c) {
        String ip = c.exchange.getRemoteAddress().getAddress().getHostAddress();
        List<Object> rules = Json.list(data.config.get("ip_cities"));
        for (Object o : rules == null ? new ArrayList<Object>() : rules) {
            Map<String, Object> rule = Json.map(o);
            if (ip.startsWith(Json.str(rule, "prefix"))) {
                return data.city(Json.str(rule, "city"));
            }
        }
        return null;
    }

    private Map<String, Object> cityAnswer(Map<String, Object> city, Call c) {
        if (city == null) {
            return Json.obj();
        }
        return Json.obj("name", Json.str(city, "name"), "title", title(data, city, c.lang),
                "alias", city.containsKey("alias") ? Json.copy(city.get("alias")) : new ArrayList<Object>());
    }

    /** [{"A": [cities]}, {"B": [...]}]: the cities grouped by the first letter of their title. */
    private Object cities(Call c, Map<String, String> v) {
        TreeMap<String, List<Object>> groups = new TreeMap<>();
        for (Map<String, Object> city : data.cities) {
            String t = title(data, city, c.lang);
            String letter = t.isEmpty() ? "#" : t.substring(0, 1).toUpperCase(Locale.ROOT);
            if (!groups.containsKey(letter)) {
                groups.put(letter, new ArrayList<Object>());
            }
            groups.get(letter).add(cityAnswer(city, c));
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, List<Object>> g : groups.entrySet()) {
            out.add(Json.obj(g.getKey(), g.getValue()));
        }
        return out;
    }

    /** The city of an address: the locality, else the district (level2), else the state (level1). */
    private Object originCity(Call c, Map<String, String> v) {
        for (String level : new String[] {"locality", "level2", "level1"}) {
            Map<String, Object> city = findCity(data, Json.str(c.json(), level));
            if (city != null) {
                if (c.user != null) {
                    c.user.cityKey = Json.str(city, "name");
                }
                return cityAnswer(city, c);
            }
        }
        return Json.obj();
    }

    /** Weather of the city whose lid is city_id, else of the city nearest the encrypted lat/lng. */
    private Object weather(Call c, Map<String, String> v) {
        Map<String, Object> city = null;
        for (Map<String, Object> candidate : data.cities) {
            if (!c.param("city_id").isEmpty() && c.param("city_id").equals(Json.str(candidate, "lid"))) {
                city = candidate;
            }
        }
        if (city == null) {
            double lat;
            double lng;
            try {
                lat = Double.parseDouble(Aes.decrypt(c.param("weather_lat")));
                lng = Double.parseDouble(Aes.decrypt(c.param("weather_lng")));
            } catch (NumberFormatException e) {
                throw Call.fail(400, 10002, "weather_lat / weather_lng are not encrypted coordinates");
            }
            double best = Double.MAX_VALUE;
            for (Map<String, Object> candidate : data.cities) {
                double dLat = lat - number(candidate.get("lat"));
                double dLng = lng - number(candidate.get("lng"));
                if (candidate.containsKey("weather") && dLat * dLat + dLng * dLng < best) {
                    best = dLat * dLat + dLng * dLng;
                    city = candidate;
                }
            }
        }
        Map<String, Object> w = city == null ? null : Json.map(city.get("weather"));
        if (w == null) {
            throw Call.fail(404, 10004, "no weather for that place");
        }
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        local.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        Map<String, Object> out = Json.obj("status", "ok", "lid", Json.num(city, "lid", 0),
                "weather_page", Json.str(w, "weather_page"), "station", title(data, city, c.lang),
                "localtime", local.format(new Date(now + Json.num(city, "utc_offset_minutes", 0) * 60000L)),
                "update", now / 1000);
        for (Map.Entry<String, Object> e : w.entrySet()) {
            if (!out.containsKey(e.getKey())) {
                out.put(e.getKey(), Json.copy(e.getValue()));
            }
        }
        return Data.resolve(out, c.base);
    }

    private static double number(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
    }

    private Object feedback(Call c, String kind) {
        Store.User u = c.requireUser();
        if (Json.str(c.json(), "content").trim().isEmpty()) {
            throw Call.fail(400, 10002, "content is empty");
        }
        Map<String, Object> item = Json.obj("kind", kind, "time", Store.now(), "body", c.json());
        u.feedback.add(item);
        return Json.obj("id", u.feedback.size(), "count", u.feedback.size());
    }

    /** A setting change (type, value); the answer holds all the user's settings so far. */
    private Object settings(Call c, Map<String, String> v) {
        Store.User u = c.requireUser();
        if (c.param("type").isEmpty()) {
            throw Call.fail(400, 10002, "type missing");
        }
        u.settings.put(c.param("type"), c.param("value"));
        return Json.copy(u.settings);
    }

    private Object referrer(Call c, Map<String, String> v) {
        String did = c.field("did");
        String referrer = c.field("referrer");
        if (referrer.isEmpty()) {
            throw Call.fail(400, 10002, "referrer missing");
        }
        boolean first = !store.referrersByDevice.containsKey(did);
        store.referrersByDevice.put(did, referrer);
        if (c.user != null) {
            c.user.referrer = referrer;
        }
        return Json.obj("first_report", first);
    }

    /** {data: [{candidate_avatar, party, party_avatar, support}]}; support is the percentage of votes. */
    private Object elections(Call c) {
        List<Object> parties = Json.list(data.elections.get("parties"));
        parties = parties == null ? new ArrayList<Object>() : parties;
        long total = 0;
        for (Object o : parties) {
            total += Json.num(Json.map(o), "votes", 0) + Store.count(store.votes, Json.str(Json.map(o), "party"));
        }
        List<Object> out = new ArrayList<>();
        for (Object o : parties) {
            Map<String, Object> p = Json.map(o);
            long votes = Json.num(p, "votes", 0) + Store.count(store.votes, Json.str(p, "party"));
            double support = total == 0 ? 0 : Math.round(votes * 1000.0 / total) / 10.0;
            out.add(Json.obj("candidate_avatar", p.get("candidate_avatar"), "party", p.get("party"),
                    "party_avatar", p.get("party_avatar"), "support", support));
        }
        return Data.resolve(Json.obj("data", out, "voted", c.user == null ? "" : c.user.votedParty), c.base);
    }

    private Object vote(Call c, Map<String, String> v) {
        Store.User u = c.requireUser();
        String party = Json.str(c.json(), "party");
        boolean known = false;
        List<Object> parties = Json.list(data.elections.get("parties"));
        for (Object o : parties == null ? new ArrayList<Object>() : parties) {
            known |= Json.str(Json.map(o), "party").equals(party);
        }
        if (!known) {
            throw Call.fail(404, 10004, "no such party: " + party);
        }
        if (!u.votedParty.isEmpty()) {
            throw Call.fail(409, 602, "already voted");
        }
        u.votedParty = party;
        Store.bump(store.votes, party, 1);
        return elections(c);
    }

    private Object cricket(Call c, Map<String, String> v) {
        if (!"cricket".equalsIgnoreCase(v.get("cat"))) {
            throw Call.fail(404, 10004, "no activity for " + v.get("cat"));
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> match : data.cricket) {
            out.add(Data.resolve(match, c.base));
        }
        return out;
    }

    private Map<String, Object> push(String id) {
        for (Map<String, Object> p : data.pushes) {
            if (Json.str(p, "push_id").equals(id)) {
                return p;
            }
        }
        throw Call.fail(404, 10004, "push " + id + " does not exist");
    }

    private List<Object> pushNews(Map<String, Object> push, Call c) {
        List<Object> news = new ArrayList<>();
        List<Object> ids = Json.list(push.get("article_ids"));
        for (Object id : ids == null ? new ArrayList<Object>() : ids) {
            news.add(feed.render(feed.article(String.valueOf(id)), c, false));
        }
        return news;
    }

    /**
     * The pushes of one kind in the caller's language newer than the read tag (data order: newest
     * first), with their articles as "news". The app shows a pulled push as it comes, so even a
     * "top" push (whose message leaves its articles out for the app to ask fatpush) carries them.
     */
    private List<Object> pushes(String kind, String readTag, Call c) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : data.pushes) {
            String pKind = Json.str(p, "kind").isEmpty() ? "efficient" : Json.str(p, "kind");
            if (Json.str(p, "push_id").equals(readTag)) {
                break;
            }
            if (!pKind.equals(kind) || !Data.inLanguage(p, c.lang)
                    || (c.user != null && c.user.confirmedPushes.contains(Json.str(p, "push_id")))) {
                continue;
            }
            Map<String, Object> item = Json.obj();
            for (Map.Entry<String, Object> e : p.entrySet()) {
                if (!Arrays.asList("kind", "lang", "article_ids", "top").contains(e.getKey())) {
                    item.put(e.getKey(), Json.copy(e.getValue()));
                }
            }
            item.put("news", pushNews(p, c));
            out.add(Data.resolve(item, c.base));
        }
        return out;
    }

    /**
     * {efficient, latency, comment}: pushes newer than each read tag, and the replies to the
     * user's comments not pulled before.
     */
    private Object efficientPush(Call c, Map<String, String> v) {
        List<Object> comments = new ArrayList<>();
        if (c.user != null) {
            for (Store.Notice n : store.notices(c.user.id)) {
                Store.Comment reply = store.commentById.get(n.commentId);
                if (n.pushed || n.read || reply == null) {
                    continue;
                }
                n.pushed = true;
                Map<String, Object> a = feed.article(n.articleId);
                comments.add(Json.obj("title", Json.str(a, "title"), "news", Json.obj("news_id", n.articleId,
                        "id", String.valueOf(n.id), "article_type", Json.str(a, "type"),
                        "comment_id", String.valueOf(reply.id), "content", reply.content,
                        "user_id", reply.userId, "username", reply.userName)));
            }
        }
        return Json.obj("efficient", pushes("efficient", c.param("efficient_read_tag"), c),
                "latency", pushes("latency", c.param("latency_read_tag"), c), "comment", comments);
    }

    private Object fatPush(Call c, Map<String, String> v) {
        Map<String, Object> p = push(c.param("push_id"));
        return Data.resolve(Json.obj("news", pushNews(p, c), "img_url", Json.str(p, "img_url"),
                "title", Json.str(p, "title")), c.base);
    }

    private Object confirmFatPush(Call c, Map<String, String> v) {
        Store.User u = c.requireUser();
        u.confirmedPushes.add(Json.str(push(c.field("push_id")), "push_id"));
        return Json.obj("confirmed", u.confirmedPushes.size());
    }

    private Object pushClick(Call c, Map<String, String> v) {
        Store.User u = c.requireUser();
        feed.article(v.get("id"));
        Map<String, Object> click = Json.obj("article_id", v.get("id"), "push_id", c.field("push_id"),
                "push_type", c.field("push_type"), "report_type", c.field("report_type"));
        u.pushClicks.add(click);
        return Json.obj("clicks", u.pushClicks.size());
    }

    /** The newest release above the caller's vcode (query, else what the user reported), else {}. */
    private Object update(Call c, Map<String, String> v) {
        long vcode = c.intParam("vcode", 0);
        if (c.user != null) {
            vcode = Math.max(vcode, c.user.reportedVcode);
        }
        Map<String, Object> best = null;
        for (Map<String, Object> r : data.releases) {
            if (Json.num(r, "vcode", 0) > vcode && (best == null || Json.num(r, "vcode", 0) > Json.num(best, "vcode", 0))) {
                best = r;
            }
        }
        if (best == null) {
            return Json.obj();
        }
        String file = Json.str(best, "file");
        File apk = file.startsWith("/static/") ? data.staticFile(file.substring(8)) : null;
        return Data.resolve(Json.obj("version", Json.str(best, "version"), "desc", Json.str(best, "desc"),
                "url", file, "vcode", Json.num(best, "vcode", 0),
                "apk_size", apk != null ? apk.length() : Json.num(best, "apk_size", 0),
                "direct", Json.bool(best, "direct"), "package", Json.str(best, "package")), c.base);
    }

    private Object reportUpdate(Call c, Map<String, String> v) {
        Store.User u = c.requireUser();
        long vcode = Json.num(c.json(), "vcode", -1);
        if (vcode < 0) {
            throw Call.fail(400, 10002, "vcode missing");
        }
        u.reportedVcode = vcode;
        u.reportedVersion = Json.str(c.json(), "version");
        return Json.obj();
    }

    private Object logs(Call c, Map<String, String> v) {
        List<Object> logs = Json.list(c.json().get("logs"));
        if (logs == null) {
            throw Call.fail(400, 10002, "logs missing");
        }
        if (c.user != null) {
            c.user.logCount += logs.size();
        }
        store.logs.addAll(logs);
        return Json.obj();
    }
}
