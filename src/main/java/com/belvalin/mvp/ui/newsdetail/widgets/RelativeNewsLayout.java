/*
 * Builds a vertical list of related news by hand: setData fills a NewsListAdapter, inflates a
 * header and adds one row per item, using an AdCreator for items that carry a native ad and the
 * adapter's own views for the rest. The layout stays hidden until setData receives a non-empty
 * list, and it then ignores further data until refresh clears the loaded flag. When
 * requestAdIfNeeded's conditions hold, among them more than three items and none holding an ad, it
 * asks the AdDispatcher for one; onLoadNativeAd inserts the ad at position 3 and refresh rebuilds
 * every row. release returns view holders to the shared pool and destroys the ad and the loader.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.belvalin.ad.listener.AdLoadListener;
import com.belvalin.ad.dispatch.AdDispatcher;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.adapters.list.news.NewsViewHolderPool;
import com.belvalin.adapters.list.news.NewsListAdapter;
import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.ad.cache.AdCache;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NativeAdItem;
import com.belvalin.config.DetailAdsConfig;
import com.belvalin.mvp.ui.newsdetail.ad.AdCreator;
import com.belvalin.mvp.ui.newsdetail.ad.FbAdCreator;
import com.belvalin.res.R;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class RelativeNewsLayout extends LinearLayout implements AdLoadListener {
    private NewsListAdapter adapter = new NewsListAdapter();
    private NewsItem newsItem;
    private List<NewsItem> relatedItems = new ArrayList<>();
    private RelatedItemListener itemClickListener;
    private List<com.belvalin.adapters.list.news.NewsViewHolder> viewHolders = new ArrayList<>();
    private NativeAdItem adSource;
    private boolean loaded = false;
    private AdCreator relatedRenderer = new FbAdCreator();
    private AdDispatcher adLoader;

    public RelativeNewsLayout(Context context) {
        this(context, null);
    }

    public RelativeNewsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        setVisibility(GONE);
        adLoader = AdDispatcher.createQuaternary(context, this);
    }

    /**
     * Has the adapter build a fresh view for position pos, keeps its holder for recycling in
     * reset, and adds the holder's divider after every row but the last, so with 5 items dividers
     * follow rows 0 to 3.
     */
    private void addItemView(int size, int pos) {
        View view = adapter.getView(pos, null, this);
        addView(view);
        Object holder = view.getTag();
        if (holder instanceof com.belvalin.adapters.list.news.NewsViewHolder) {
            com.belvalin.adapters.list.news.NewsViewHolder holder1 = (com.belvalin.adapters.list.news.NewsViewHolder) holder;
            // The play icon follows the article this list belongs to, not the related row, so
            // within one build every row shows it or none does.
            holder1.setPlayVisible(newsItem.isLiveVideo() || newsItem.isYoutube());
            viewHolders.add(holder1);
            if (holder1.dividerView != null && pos < size - 1) {
                addView(holder1.dividerView);
            }
        }
    }

    private void addNewsItemView(NewsItem item) {
        // Remembers the ad item so release can destroy it; if the creator returns no holder the
        // row is skipped but the reference stays.
        adSource = item.detail;

        View divide = LayoutInflater.from(getContext()).inflate(R.layout.divide_line_layout, this, false);

        NewsViewHolder holder = relatedRenderer.createViewHolder(this, item);
        if (holder == null || holder.itemView == null) {
            return;
        }

        int padding = DeviceInfo.dpToPx(getContext(), 12.0F);
        holder.itemView.setPadding(padding, 0, padding, 0);
        holder.itemView.setBackgroundColor(0x00000000);
        addView(holder.itemView);
        addView(divide);
    }

    private void requestAdIfNeeded(List<NewsItem> items) {
        // items.get(0) is read before the size check, so items must be non-empty, which setData
        // guarantees.
        if (newsItem != null && items.get(0).relatedAdEnabled && DetailAdsConfig.getInstance().isRelatedAds() && items.size() > 3
            && !hasAdItem()) {
            adLoader.requestAd(newsItem.adType, newsItem.recTag);
        }
    }

    private synchronized void reset() {
        NewsViewHolderPool.getInstance().recycle(viewHolders);
        viewHolders.clear();
        adapter.setOnItemClickListener(null);
        BelvaLinApp.getInstance().pauseExecutor();
        removeAllViews();
    }

    private boolean hasAdItem() {
        for (NewsItem newsItem : relatedItems) {
            if (newsItem.detail != null) {
                return true;
            }
        }
        return false;
    }

    private void setupRelatedItems(List<NewsItem> items) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View relatedHeaderView = inflater.inflate(R.layout.news_related_header_item, this, false);
        addView(relatedHeaderView);
        for (int i = 0; i < items.size(); i++) {
            // Reads from the adapter rather than from items; the two match because setData fills
            // the adapter with the same list.
            NewsItem item = adapter.getItem(i);
            if (item.detail != null) {
                addNewsItemView(item);
            } else {
                item.setSourceKey("related");
                addItemView(items.size(), i);
            }
        }
    }

    public void refresh() {
        // Clearing loaded lets setData accept the list again, and the null item keeps the stored
        // article.
        if (relatedItems != null) {
            adapter.clear();
            loaded = false;
            removeAllViews();
            reset();
            setData(relatedItems, null);
        }
    }

    public void setData(List<NewsItem> items, NewsItem newsItem) {
        if (ListUtils.isEmpty(items)) {
            return;
        }
        if (loaded) {
            return;
        }
        if (newsItem != null) {
            this.newsItem = newsItem;
        }

        adapter.setReferenceItem(this.newsItem);
        this.relatedItems = items;
        adapter.addAll(relatedItems);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(pos, adapter.getItem(pos));
                }
            }
        });
        setVisibility(View.VISIBLE);
        setupRelatedItems(items);
        loaded = true;

        requestAdIfNeeded(items);
    }

    public void release() {
        reset();
        if (adSource != null) {
            AdCache.destroyAd(adSource.source);
            adSource.release();
        }
        adLoader.destroy();
        adSource = null;
    }

    @Override public void onLoadNativeAd(NewsItem item, BaseAdLoader loader) {
        // Index 3 places the ad after the third related item; the size check keeps that index in
        // range and hasAdItem stops a second ad.
        if (relatedItems.size() > 3 && !hasAdItem()) {
            relatedItems.add(3, item);
            refresh();
        }
    }

    public void setOnItemClickListener(RelatedItemListener listener) {
        itemClickListener = listener;
    }

    public interface RelatedItemListener {
        void onItemClick(int position, NewsItem relatedItem);
    }
}
