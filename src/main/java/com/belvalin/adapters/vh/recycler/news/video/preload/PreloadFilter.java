/*
 * Decides whether a video URL may be preloaded. Each URL is accepted at most once until clear, any
 * URL is accepted on wifi, and on other networks only when canPreloadOnJio passes for the
 * operator, the network type and the PreloadLimit.
 */
package com.belvalin.adapters.vh.recycler.news.video.preload;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

public class PreloadFilter {

    private final List<String> preloadedUrls;
    private final PreloadLimit preloadLimit;

    /**
     * The limit is loaded here, so its count is current before the first check. A supplied list is
     * used as given, not copied, and null gets a fresh list.
     */
    public PreloadFilter(PreloadLimit preloadLimit, List<String> preloadedUrls) {
        this.preloadLimit = preloadLimit;
        if (this.preloadLimit != null) {
            this.preloadLimit.load();
        }

        if (preloadedUrls != null) {
            this.preloadedUrls = preloadedUrls;
        } else {
            this.preloadedUrls = new LinkedList<>();
        }
    }

    private boolean canPreloadOnJio(final String operatorName, String networkType) {
        // The operator name must contain both "jio" and "4g" ignoring case, so "Jio 4G" passes and
        // "Jio" alone fails, and the network type must equal "4G" in any case.
        return !TextUtils.isEmpty(operatorName) && operatorName.toLowerCase().contains("jio") &&
                operatorName.toLowerCase().contains("4g") &&
                !TextUtils.isEmpty(networkType) && "4G".equalsIgnoreCase(networkType) &&
                preloadLimit != null && !preloadLimit.isLimitReached();
    }

    public void clear() {
        // Only the URL record is cleared, and the daily count held by the limit is kept.
        preloadedUrls.clear();
    }

    /**
     * A URL that passes is recorded, so it is not preloaded twice, and a pass over Jio counts
     * against the daily limit.
     */
    public boolean shouldPreload(String operator, String networkType, String videoUrl) {
        // A null or empty URL, one that does not start with http, one already accepted, or an
        // empty network type is refused before any network rule runs.
        if (TextUtils.isEmpty(videoUrl) || !videoUrl.startsWith("http") || preloadedUrls.contains(videoUrl)
                || TextUtils.isEmpty(networkType)) {
            return false;
        }
        // Wifi passes whatever the operator is and does not count against the daily limit.
        if (networkType.equalsIgnoreCase("wifi")) {
            preloadedUrls.add(videoUrl);
            return true;
        }
        if (canPreloadOnJio(operator, networkType)) {
            preloadedUrls.add(videoUrl);
            preloadLimit.increase();
            return true;
        }
        return false;
    }

}
