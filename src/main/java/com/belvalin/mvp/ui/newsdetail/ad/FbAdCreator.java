/*
 * Ad creator for the regular detail ad slot. It inflates one item layout per ad kind and replaces
 * the base binding with its own padding and margin rules. Because this binding never calls
 * setLayoutRes, the getLayoutRes override is not used by it.
 */
package com.belvalin.mvp.ui.newsdetail.ad;

import android.view.View;
import android.view.ViewGroup;

import com.belvalin.ad.style.NewsAdStyle;
import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.adapters.vh.recycler.news.ads.GoogleAppInstallAdViewHolder;
import com.belvalin.adapters.vh.recycler.news.ads.GoogleContentAdViewHolder;
import com.belvalin.adapters.vh.recycler.news.ads.NewsAdViewHolder;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.res.R;

public class FbAdCreator extends BaseAdCreator {

    @Override
    protected int getLayoutRes(NewsItem newsItem) {
        return NewsAdStyle.getItemLayout(newsItem);
    }

    @Override
    protected NewsViewHolder createFbHolder(ViewGroup root) {
        return new NewsAdViewHolder(inflateItem(root, R.layout.news_fb_ad_item_layout));
    }

    @Override
    protected NewsViewHolder createAppInstallHolder(ViewGroup root) {
        return new GoogleAppInstallAdViewHolder(inflateItem(root, R.layout.news_google_appinstall_ad_item_layout));
    }

    @Override
    protected NewsViewHolder createContentHolder(ViewGroup root) {
        return new GoogleContentAdViewHolder(inflateItem(root, R.layout.news_google_content_ad_item_layout));
    }

    @Override
    protected void bindHolder(NewsViewHolder adapter, NewsItem newsItem) {
        if (adapter == null || adapter.itemView == null) return;

        // position holds the layout inflated by this call's factory; the Facebook layout gets 10
        // dp side padding, the two Google layouts get 0, and all three get 5 px top and bottom.
        boolean isFacebook = position == R.layout.news_fb_ad_item_layout;
        int padding = isFacebook ? DeviceInfo.dpToPx(BelvaLinApp.getInstance(), 10.0F) : 0;
        adapter.itemView.setPadding(padding, 5, padding, 5);
        adapter.bind(0, newsItem);

        // Runs after bind, so the margin change is applied to the bound view.
        resetBottomMargin(adapter.itemView, isFacebook);
        showDividerLine(adapter.itemView);
    }

    private static void resetBottomMargin(View itemView, boolean isFacebook) {
        if (!isFacebook) {
            // The cast needs the root to produce MarginLayoutParams when inflating with
            // attachToRoot false; only non-Facebook items lose their bottom margin.
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            mp.bottomMargin = 0;
            itemView.setLayoutParams(mp);
        }
    }
}
