package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the app's server for local runs and tests: the data folder, read once at start.
 * Every file is optional (a missing one is empty); strings that start with "/static/" (and such
 * quoted links in HTML strings) are served
 * as absolute URLs of the files in static/. A record with "lang" belongs to that language only.
 * <ul>
 * <li>config.json: languages, default_language, page_size, guest_name and media_statement
 * ({lang: text}), default_avatar, ip_cities [{prefix, city}], promotion {join_cash,
 * coins_per_read}, video {expiring_seconds}.
 * <li>categories.json: {lang: [{name, title, default?, interest?, local?, banner_info? {pos, url}}]}.
 * <li>articles.json: articles as the app reads them (id, type, title, content, published_at UTC
 * "yyyy-MM-dd HH:mm:ss", category, top_images, video_source, media {id}, like_count...), plus
 * lang, categories (more lists it is in), city (a city's local news), expiring (a file whose
 * expiring_mp4 URL is made afresh, with its expire_at video.expiring_seconds from now).
 * <li>comments.json: [{article_id, user {id, name, avatar}, content, create_at, like_count}].
 * <li>topics.json: [{id, lang, category, loc, title, desc, block_images, images, detail, article_ids}].
 * <li>medias.json: [{id, lang, name, title, site_url, desc, is_partner, avatar {origin}}].
 * <li>cities.json: [{name, title {lang: text}, alias, lid, lat, lng, utc_offset_minutes,
 * weather {code, wn, temp, feel, high, low, rh, ws, uv, weather_page, tomorrow}}].
 * <li>elections.json: {parties: [{party, party_avatar, candidate_avatar, votes}]}.
 * <li>cricket.json: matches as the app reads them. pushes.json: newest first, [{push_id, lang,
 * kind (efficient or latency; any other is only sent as a message, never pulled), top?, title,
 * img_url, type, preview, bigger, pop_up, article_ids}].
 * <li>releases.json: [{version, vcode, desc, file, direct, package}]. ads.json: [{id, adunit,
 * language?, type, url, action, target_url, ttl_seconds, size, title, body, duration, data, extra}].
 * </ul>
 */
final class Data {

    final File dir;
    final Map<String, Object> config;
    final Map<String, Object> categories;
    /** Newest first (published_at, then id). */
    final List<Map<String, Object>> articles;
    final Map<String, Map<String, Object>> articleById = new LinkedHashMap<>();
    /** By seq_id: the article's rank from the oldest (1) to the newest, the app's list cursor. */
    final Map<String, Map<String, Object>> articleBySeq = new LinkedHashMap<>();
    final Map<String, Long> seqById = new LinkedHashMap<>();
    final List<Map<String, Object>> comments;
    final List<Map<String, Object>> topics;
    final List<Map<String, Object>> medias;
    final List<Map<String, Object>> cities;
    final Map<String, Object> elections;
    final List<Map<String, Object>> cricket;
    final List<Map<String, Object>> pushes;
    final List<Map<String, Object>> releases;
    final List<Map<String, Object>> ads;

    Data(File dir) throws IOException {
        this.dir = dir;
        if (!dir.isDirectory()) {
            throw new IOException("no data folder: " + dir);
        }
        config = object("config.json");
        categories = object("categories.json");
        articles = objects("articles.json");
        Collections.sort(articles, (a, b) -> {
            int byTime = Json.str(b, "published_at").compareTo(Json.str(a, "published_at"));
            return byTime != 0 ? byTime : Json.str(b, "id").compareTo(Json.str(a, "id"));
        });
        for (int i = 0; i < articles.size(); i++) {
            articleById.put(Json.str(articles.get(i), "id"), articles.get(i));
            articleBySeq.put(String.valueOf(articles.size() - i), articles.get(i));
            seqById.put(Json.str(articles.get(i), "id"), (long) (articles.size() - i));
        }
        comments = objects("comments.json");
        topics = objects("topics.json");
        medias = objects("medias.json");
        cities = objects("cities.json");
        elections = object("elections.json");
        cricket = objects("cricket.json");
        pushes = objects("pushes.json");
        releases = objects("releases.json");
        ads = objects("ads.json");
    }

    List<String> languages() {
        List<String> out = new ArrayList<>();
        List<Object> langs = Json.list(config.get("languages"));
        if (langs != null) {
            for (Object l : langs) {
                out.add(String.valueOf(l));
            }
        }
        for (String l : categories.keySet()) {
            if (!out.contains(l)) {
                out.add(l);
            }
        }
        return out;
    }

    String defaultLanguage() {
        String lang = Json.str(config, "default_language");
        return lang.isEmpty() ? "en" : lang;
    }

    long configNumber(String section, String key, long fallback) {
        return Json.num(Json.map(config.get(section)), key, fallback);
    }

    int pageSize() {
        return (int) Json.num(config, "page_size", 10);
    }

    /** A per-language text of config.json ({"en": "...", "hi": "..."}). */
    String text(String key, String lang) {
        Map<String, Object> texts = Json.map(config.get(key));
        String value = Json.str(texts, lang);
        return value.isEmpty() ? Json.str(texts, defaultLanguage()) : value;
    }

    /** The categories of a language: [{name, title, default?, interest?, local?}]. */
    List<Map<String, Object>> categories(String lang) {
        List<Object> list = Json.list(categories.get(lang));
        if (list == null) {
            list = Json.list(categories.get(defaultLanguage()));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        if (list != null) {
            for (Object o : list) {
                out.add(Json.map(o));
            }
        }
        return out;
    }

    Map<String, Object> city(String key) {
        for (Map<String, Object> c : cities) {
            if (Json.str(c, "name").equalsIgnoreCase(key)) {
                return c;
            }
        }
        return null;
    }

    Map<String, Object> media(String idOrSite) {
        for (Map<String, Object> m : medias) {
            if (Json.str(m, "id").equals(idOrSite) || Json.str(m, "site_url").equals(idOrSite)) {
                return m;
            }
        }
        return null;
    }

    /** A language-bound record (one with "lang") belongs to that language only. */
    static boolean inLanguage(Map<String, Object> record, String lang) {
        String l = Json.str(record, "lang");
        return l.isEmpty() || l.equals(lang);
    }

    File staticFile(String name) {
        File root = new File(dir, "static");
        File f = new File(root, name);
        try {
            if (f.isFile() && f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                return f;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * A copy of a data value with "/static/..." strings, and the "/static/..." links of HTML in
     * strings (an article's content), made absolute under base.
     */
    static Object resolve(Object value, String base) {
        if (value instanceof String && ((String) value).startsWith("/static/")) {
            return base + value;
        }
        if (value instanceof String && ((String) value).contains("\"/static/")) {
            return ((String) value).replace("\"/static/", "\"" + base + "/static/");
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : Json.<Map<String, Object>>cast(value).entrySet()) {
                out.put(e.getKey(), resolve(e.getValue(), base));
            }
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : Json.<List<Object>>cast(value)) {
                out.add(resolve(item, base));
            }
            return out;
        }
        return value;
    }

    private Object read(String name) throws IOException {
        File f = new File(dir, name);
        if (!f.isFile()) {
            return null;
        }
        try {
            return Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            throw new IOException(name + ": " + e.getMessage(), e);
        }
    }

    private Map<String, Object> object(String name) throws IOException {
        Map<String, Object> map = Json.map(read(name));
        return map != null ? map : new LinkedHashMap<String, Object>();
    }

    private List<Map<String, Object>> objects(String name) throws IOException {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Object> list = Json.list(read(name));
        if (list != null) {
            for (Object o : list) {
                if (o instanceof Map) {
                    out.add(Json.<Map<String, Object>>cast(o));
                }
            }
        }
        return out;
    }
}
