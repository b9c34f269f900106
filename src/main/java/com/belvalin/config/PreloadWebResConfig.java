/*
 * Keeps the JSON config named "PreloadWebResConfig". Each time a remote copy is saved, it walks
 * the "res" array and asks ImageLoader2 to check or fetch each URL into its cache, but only when
 * the device user is registered. Relative entries are made absolute by prefixing a fixed static
 * host. The shared callback only logs completion.
 */
package com.belvalin.config;

import android.text.TextUtils;

import com.belvalin.ads.ImageLoader2;
import com.belvalin.ads.callback.StringListener;
import com.belvalin.utils.DebugLog;

import org.json.JSONArray;

public class PreloadWebResConfig extends JsonConfig {
    private static final PreloadWebResConfig instance = new PreloadWebResConfig();

    private StringListener downloadCallback = new StringListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResult(String url) {
            DebugLog.logError("", "### res download ==> done : " + url);
        }
    };

    private PreloadWebResConfig() {
        super("PreloadWebResConfig");
    }

    public static PreloadWebResConfig getInstance() {
        return instance;
    }

    /**
     * The parent stores and parses the config first, so json is up to date before preloadWebRes
     * reads it.
     */
    @Override
    public void saveRemoteConfig(String remoteConfig) {
        super.saveRemoteConfig(remoteConfig);

        preloadWebRes();
    }

    /**
     * 只有已注册的用户才会预下载 "res" 中的资源
     */
    public void preloadWebRes() {
        if (json == null) {
            return;
        }

        DeviceUserStore userStore = DeviceUserStore.getInstance();
        if (!userStore.isRegistered()) {
            return;
        }

        JSONArray urlArray = json.optJSONArray("res");
        if (urlArray != null && urlArray.length() > 0) {
            for (int i = 0; i < urlArray.length(); i++) {
                String url = urlArray.optString(i);
                if (TextUtils.isEmpty(url)) {
                    continue;
                }

                // Any entry not starting with "http" (a test that also matches "https") is treated
                // as a path on the static host, e.g. "/a.css".
                if (!url.startsWith("http")) {
                    url = "http://static.site.example" + url;
                }

                DebugLog.logError("", "### pre download : " + url);
                ImageLoader2.getInstance().checkCached(url, downloadCallback);
            }
        }
    }
}
