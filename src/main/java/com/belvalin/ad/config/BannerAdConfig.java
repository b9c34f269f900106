/*
 * A singleton config backed by JsonConfig under the name "BannerAdConfig.pref", exposing three
 * banner switches and a banner size in pixels. Each switch reads its key from the loaded JSON,
 * with its own default, and is false whenever no JSON is loaded. The size is computed from the
 * screen width on first use and then reused.
 */
package com.belvalin.ad.config;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.JsonConfig;
import com.belvalin.utils.DeviceInfo;

/**
 * 横幅广告配置
 */

public class BannerAdConfig extends JsonConfig {

  private static final BannerAdConfig instance = new BannerAdConfig();
  private int[] bannerSizes;

  private BannerAdConfig() {
    super("BannerAdConfig.pref");
  }

  public static BannerAdConfig getInstance() {
    return instance;
  }

  /** 详情页横幅开关 */
  public boolean isDetailBannerEnabled() {
    // With no JSON this is false even though the key's default is true; a missing key yields true.
    return this.json != null && json.optBoolean("detail_banner", true);
  }

  /** 促销横幅开关 */
  public boolean isPromBannerEnabled() {
    return this.json != null && json.optBoolean("prom_banner", true);
  }

  /** 浮层横幅开关 */
  public boolean isOverlayBannerEnabled() {
    return this.json != null && json.optBoolean("overlay_banner", false);
  }

  /** Works out the banner size ahead of the detail page laying out its ad container. */
  public void preload() {
    getBannerSizes();
  }

  public int[] getBannerSizes() {
    // Computed once and cached, so later changes in screen width are not reflected.
    if (bannerSizes == null) {
      int screenShortEdge =
          DeviceInfo.getScreenWidth(BelvaLinApp.getInstance())
              - DeviceInfo.dpToPx(BelvaLinApp.getInstance(), 30f);
      // Width is screen width minus 30 dp; height is 0.15625 of that. For example, 1080 px minus
      // 90 px (30 dp at density 3) gives 990 wide and 154 high after truncation.
      bannerSizes = new int[] {screenShortEdge, (int) (screenShortEdge * 0.15625f)};
    }
    return bannerSizes;
  }
}
