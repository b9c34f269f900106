/*
 * Exposes ad layout options for detail pages from the remote JSON. When the JSON is absent or
 * lacks the key, each option falls back to a fixed default: banner_first and lazy are false,
 * lazy_perc is 0.5 and related_ads is true.
 */
package com.belvalin.config;

public class DetailAdsConfig extends JsonConfig {


    private static final DetailAdsConfig instance = new DetailAdsConfig();

    private DetailAdsConfig() {
        super("detail_ads_config");
    }

    public static DetailAdsConfig getInstance() {
        return instance;
    }

    public boolean isBannerFirst() {
        return json != null ? json.optBoolean("banner_first", false) : false;
    }

    public boolean isLazy() {
        return json != null ? json.optBoolean("lazy", false) : false;
    }

    public double getLazyPercent() {
        return json != null ? json.optDouble("lazy_perc", 0.5d) : 0.5d;
    }

    public boolean isRelatedAds() {
        return json != null ? json.optBoolean("related_ads", true) : true;
    }
}
