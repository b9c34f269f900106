/*
 * Picks how the detail page loads images, as "ORIGIN", "THUMB" or "NONE". The choice depends on
 * the current network, the large-image setting and, for GIF items, dynamic config. HtmlBuilder
 * stores the results in CONFIG as imgLoadType and gifLoadType.
 */
package com.belvalin.mvp.ui.newsdetail.html;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppSettings;
import com.belvalin.config.DynamicConfig;
import com.belvalin.mvp.ui.newsdetail.presenter.HDImagePresenter;
import com.belvalin.news.NetworkMonitor;

public final class ImageLoadType {

    /**
     * Created on the first getLoadType call and reused after that.
     */
    private static HDImagePresenter.HDImageConfig presenter;

    public static String getLoadType() {
        if (presenter == null) {
            presenter = new HDImagePresenter.HDImageConfig(BelvaLinApp.getInstance());
        }
        NetworkMonitor netInfo = BelvaLinApp.getInstance().getDataManager();
        // 1, 加载原图 ORIGIN
        if (netInfo.isWifi() || (netInfo.isMobile() && presenter.isImageAction())) {
            return "ORIGIN";
        } else if (AppSettings.getInstance().isLargeImage() && netInfo.isMobile()) {
            return "NONE";
        } else {
            return "THUMB";
        }
    }

    public static String getItemLoadType(NewsItem newsItem) {
        NetworkMonitor netInfo = BelvaLinApp.getInstance().getDataManager();
        // ORIGIN on Wi-Fi, or on any network when the item has a GIF and GIF autoplay is enabled;
        // otherwise the same NONE/THUMB rule as getLoadType.
        if (!netInfo.isWifi() && !hasOriginImage(newsItem)) {
            if (AppSettings.getInstance().isLargeImage() && netInfo.isMobile()) {
                return "NONE";
            } else {
                return "THUMB";
            }
        } else {
            return "ORIGIN";
        }
    }

    private static boolean hasOriginImage(NewsItem newsItem) {
        boolean hasGif = false;
        // Both images and thumbnails must be non-null; images are checked first, and thumbnails
        // only if no GIF is found there.
        for (ImageItem item : newsItem.images) {
            if (item.isGif()) {
                hasGif = true;
                break;
            }
        }
        if (!hasGif) {
            for (ImageItem item : newsItem.thumbnails) {
                if (item.isGif()) {
                    hasGif = true;
                    break;
                }
            }
        }
        return hasGif && DynamicConfig.getInstance().isAutoPlayGif();
    }
}
