/*
 * Builds and binds ad view holders for detail pages. createViewHolder validates the inputs, picks
 * one of the three abstract factories by the ad object's runtime type, then calls bindHolder. Each
 * factory is expected to inflate through inflateItem, which records the inflated layout id in
 * position for subclasses to read during binding. adapter and position are overwritten on every
 * call.
 */
package com.belvalin.mvp.ui.newsdetail.ad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAdBase;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.adapters.vh.recycler.news.ads.GoogleAdViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.res.R;

/**
 * Picks a holder by the runtime type of newsItem.detail.source and binds it. Subclasses supply
 * one factory per ad kind.
 */
public abstract class BaseAdCreator implements AdCreator {
    /**
     * Holder made by the latest createViewHolder call; null when the ad type matched none of the
     * three types.
     */
    protected NewsViewHolder adapter;
    /**
     * Layout id last passed to inflateItem, not a list position; FbAdCreator.bindHolder reads it.
     */
    protected int position = 0;

    @Override
    public NewsViewHolder createViewHolder(ViewGroup root, NewsItem newsItem) {
        // Returns null for a null root or context, a null item, or an item without detail or
        // detail.source.
        if (isInvalidAd(root, newsItem))  return null;
        Object adObject = newsItem.detail.source;
        // If adObject matches none of the three types, adapter is cleared and null is returned.
        if (adObject instanceof NativeAdBase) {
            adapter = createFbHolder(root);
        } else if (adObject instanceof NativeAppInstallAd) {
            adapter = createAppInstallHolder(root);
        } else if (adObject instanceof NativeContentAd) {
            adapter = createContentHolder(root);
        } else {
            adapter = null;
        }
        bindHolder(adapter, newsItem);
        return adapter;
    }

    protected abstract NewsViewHolder createFbHolder(ViewGroup root);

    protected abstract NewsViewHolder createAppInstallHolder(ViewGroup root);

    protected abstract NewsViewHolder createContentHolder(ViewGroup root);

    /**
     * Default binding: a GoogleAdViewHolder first gets the layout from getLayoutRes, then every
     * holder is bound at index 0 and its divider is hidden.
     */
    protected void bindHolder(NewsViewHolder adapter, NewsItem newsItem) {
        if (adapter == null) return;
        if (adapter instanceof GoogleAdViewHolder) {
            ((GoogleAdViewHolder) adapter).setLayoutRes(getLayoutRes(newsItem));
        }

        adapter.bind(0, newsItem);
        showDividerLine(adapter.itemView);
    }

    /**
     * 0 here; subclasses override it to return a style-dependent layout.
     */
    protected int getLayoutRes(NewsItem newsItem) {
        return 0;
    }

    protected View inflateItem(ViewGroup root, int layout) {
        // Stored before inflating, so bindHolder in a subclass can tell which layout it is
        // binding.
        this.position = layout;
        return LayoutInflater.from(root.getContext()).inflate(position, root, false);
    }

    /**
     * Makes the item visible but sets the divider to INVISIBLE, so the divider keeps its space
     * without being drawn.
     */
    static void showDividerLine(View view) {
        if (view == null) return;
        view.setVisibility(View.VISIBLE);
        View dividerLine = view.findViewById(R.id.news_divide_line_view);
        if (dividerLine != null) {
            dividerLine.setVisibility(View.INVISIBLE);
        }
    }

    private static boolean isInvalidAd(ViewGroup root, NewsItem newsItem) {
        return root == null || root.getContext() == null || newsItem == null || newsItem.detail == null || newsItem.detail.source == null;
    }
}
