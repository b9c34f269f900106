/*
 * Media-size variant of the ad creator, with one media item layout per ad kind and the base
 * bindHolder. If the created holder is a GoogleAdViewHolder, it gets its layout from
 * NewsAdStyle.getMediaLayout before binding.
 */
package com.belvalin.mvp.ui.newsdetail.ad;

import android.view.ViewGroup;

import com.belvalin.ad.style.NewsAdStyle;
import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.adapters.vh.recycler.news.ads.AppInstallMediaAdViewHolder;
import com.belvalin.adapters.vh.recycler.news.ads.ContentMediaAdViewHolder;
import com.belvalin.adapters.vh.recycler.news.ads.FbMediaAdViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.res.R;

public class MediaAdCreator extends BaseAdCreator {
    @Override
    protected int getLayoutRes(NewsItem newsItem) {
        // Used only by the base bindHolder, and only for GoogleAdViewHolder instances.
        return NewsAdStyle.getMediaLayout(newsItem);
    }

    @Override
    protected NewsViewHolder createFbHolder(ViewGroup root) {
        return new FbMediaAdViewHolder(inflateItem(root, R.layout.news_ad_media_item_layout));
    }

    @Override
    protected NewsViewHolder createAppInstallHolder(ViewGroup root) {
        return new AppInstallMediaAdViewHolder(inflateItem(root, R.layout.news_google_appinstall_ad_media_item_layout));
    }

    @Override
    protected NewsViewHolder createContentHolder(ViewGroup root) {
        return new ContentMediaAdViewHolder(inflateItem(root, R.layout.news_google_content_ad_media_item_layout));
    }

}
