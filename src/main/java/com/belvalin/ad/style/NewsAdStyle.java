/*
 * Chooses the layouts for an ad NewsItem from the style number of the placement attached as
 * detail.media, falling back to style 3 when the item is null or reports a missing source.
 */
package com.belvalin.ad.style;

import com.belvalin.beans.NewsItem;
import com.belvalin.res.R;

public class NewsAdStyle {

    private static boolean isUnusable(NewsItem item) {
        return item == null
                || item.isMissingSource();
    }

    /**
     * A null item or one with a missing source returns 3 without reading detail.media.
     */
    public static int getStyleType(NewsItem item) {
        if (isUnusable(item)) {
            return 3;
        }
        return item.detail.media.style;
    }


    /**
     * True for every style except 4, including the fallback 3.
     */
    public static boolean isMediaStyle(NewsItem item) {
        return getStyleType(item) != 4;
    }

    /**
     * Returns the same layout for every item.
     */
    public static int getItemLayout(NewsItem item) {
        return R.layout.news_google_ad_item_style1;
    }

    /**
     * Styles 1, 2 and 4 each have their own layout. Any other value, including 3 and the 0
     * produced when the JSON has no "style" key, uses the style3 layout.
     */
    public static int getMediaLayout(NewsItem item) {
        int styleType = getStyleType(item);
        switch (styleType) {
            case 1:
                return R.layout.news_google_ad_media_item_style1;
            case 2:
                return R.layout.news_google_ad_media_item_style2;
            case 4:
                return R.layout.news_google_ad_media_item_style4;
            default:
                return R.layout.news_google_ad_media_item_style3;
        }
    }
}
