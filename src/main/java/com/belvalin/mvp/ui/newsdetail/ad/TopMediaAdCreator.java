/*
 * Ad creator for the top media slot, with its own top layout for each of the three ad kinds. It
 * keeps the base bindHolder and getLayoutRes, so a GoogleAdViewHolder created here is given layout
 * 0 before binding.
 */
package com.belvalin.mvp.ui.newsdetail.ad;

import android.view.ViewGroup;

import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.adapters.vh.recycler.news.ads.GoogleAppInstallAdViewHolder;
import com.belvalin.adapters.vh.recycler.news.ads.GoogleContentAdViewHolder;
import com.belvalin.adapters.vh.recycler.news.ads.NewsAdViewHolder;
import com.belvalin.res.R;

public class TopMediaAdCreator extends BaseAdCreator {

    @Override
    protected NewsViewHolder createFbHolder(ViewGroup root) {
        return new NewsAdViewHolder(inflateItem(root, R.layout.news_ad_media_item_top_layout));
    }

    @Override
    protected NewsViewHolder createAppInstallHolder(ViewGroup root) {
        return new GoogleAppInstallAdViewHolder(inflateItem(root, R.layout.news_google_appinstall_ad_media_item_top_layout));
    }

    @Override
    protected NewsViewHolder createContentHolder(ViewGroup root) {
        return new GoogleContentAdViewHolder(inflateItem(root, R.layout.news_google_content_ad_media_item_top_layout));
    }
}
