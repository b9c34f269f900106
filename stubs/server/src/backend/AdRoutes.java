package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the app's server for local runs and tests: the house-ad endpoint the app's own ad
 * client asks (GET /api/q?uid=&sdk_ver=&adunit=&language=&density=, uid and adunit AES-encrypted).
 * It answers the ads.json entries of that ad unit and language, in the keys the app's AdParser
 * reads, with target_url, data and extra encrypted as it decrypts them and expire (epoch seconds)
 * counted from now.
 */
final class AdRoutes {

    private final Data data;

    AdRoutes(Data data) {
        this.data = data;
    }

    void register(Router r) {
        r.add("GET", "api/q", this::ads);
    }

    private Object ads(Call c, Map<String, String> v) {
        String unit = Aes.decrypt(c.param("adunit"));
        if (unit.isEmpty()) {
            throw Call.fail(400, 10002, "adunit missing");
        }
        String language = c.param("language");
        long now = System.currentTimeMillis() / 1000;
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> ad : data.ads) {
            String adLang = Json.str(ad, "language");
            if (!Json.str(ad, "adunit").equals(unit) || !(adLang.isEmpty() || adLang.equals(language))) {
                continue;
            }
            Map<String, Object> extra = Json.map(ad.get("extra"));
            out.add(Data.resolve(Json.obj("id", Json.str(ad, "id"), "type", Json.str(ad, "type"),
                    "url", Json.str(ad, "url"), "action", Json.str(ad, "action"),
                    "target_url", Aes.encryptUrl((String) Data.resolve(Json.str(ad, "target_url"), c.base)),
                    "expire", now + Json.num(ad, "ttl_seconds", 86400), "size", Json.str(ad, "size"),
                    "title", Json.str(ad, "title"), "body", Json.str(ad, "body"),
                    "duration", Json.num(ad, "duration", 0), "data", Aes.encryptUrl(Json.str(ad, "data")),
                    "extra", extra == null ? "" : Aes.encryptUrl(Json.write(extra))), c.base));
        }
        return out;
    }
}
