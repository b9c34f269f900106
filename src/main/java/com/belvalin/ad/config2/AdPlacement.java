/*
 * Describes one ad slot: the SDK name, the position key, a layout style number and the ad unit id.
 * AdConfigManager builds these from JSON, the pools build them with of() as built-in defaults, and
 * matches() selects them.
 */
package com.belvalin.ad.config2;

import android.text.TextUtils;

public class AdPlacement {

    public String sdk = "";
    public String position = "";
    /**
     * Read by NewsAdStyle to pick a layout; 1 applies unless JSON or of() sets a different value.
     */
    public int style = 1;
    public String unitId = "";

    public static AdPlacement of(String sdk, String position, String adUnitId, int style) {
        AdPlacement config = new AdPlacement();
        config.sdk = sdk;
        config.position = position;
        config.unitId = adUnitId;
        config.style = style;
        return config;
    }

    /**
     * Both arguments must be non-empty. The comparison ignores case, so ("FB", "Detail") matches
     * sdk "fb" with position "detail". A stored "" never matches.
     */
    public boolean matches(String sdkType, String position) {
        if (TextUtils.isEmpty(position))
            return false;
        if (TextUtils.isEmpty(sdkType))
            return false;

        return position.equalsIgnoreCase(this.position) &&
                sdkType.equalsIgnoreCase(this.sdk);
    }

    @Override
    public String toString() {
        return new StringBuilder().append("sdk=>").append(sdk)
                .append(",position=>").append(position)
                .append(",style=>").append(style)
                .append(",adUnitId=>").append(unitId)
                .toString();
    }
}
