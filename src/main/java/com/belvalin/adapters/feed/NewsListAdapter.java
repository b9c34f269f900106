package com.belvalin.adapters.feed;

import android.view.ViewGroup;

import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.adapters.vh.recycler.news.WebNewsViewHolder;
import com.belvalin.analytics.model.ActivityResult;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppStyleConfig;
import com.belvalin.widgets.web.NewsWebView;

/**
 * Base adapter for news feeds. The view type is the item's display type, and holders come from the
 * shared factory.
 */
public class NewsListAdapter extends BaseListAdapter<NewsItem, NewsViewHolder> {

    protected static final NewsViewHolderFactory viewHolderFactory = new NewsViewHolderFactory();

    private boolean compactMode = false;

    private int displayMode = 0;

    boolean showNewsTitle = false;

    private boolean showImages = true;

    private ActivityResult locationEvent;

    private WebNewsViewHolder webViewHolder = null;

    public NewsViewHolder createNewsViewHolder(ViewGroup viewGroup, int viewType) {

        // the web item holder is created once and reused
        if(viewType == 35 && webViewHolder != null ) {
            return webViewHolder;
        }
        // the new list style maps some types to their alternate layouts
        if(AppStyleConfig.getInstance().isListNew()){
            if (viewType == 1) {
                viewType = 42;
            }
            if (viewType == 21 || viewType == 3) {
                viewType = 41;
            }
        }
        NewsViewHolder viewHolder = viewHolderFactory.createViewHolder(viewGroup, viewType);
        // The holder is cached only when the factory actually returned a web holder.
        if(viewType == 35 && viewHolder instanceof WebNewsViewHolder) {
            webViewHolder = (WebNewsViewHolder)viewHolder;
        }
        return viewHolder;
    }

    @Override
    protected void bindItem(NewsViewHolder holder, int position, NewsItem item) {
        // The adapter-wide flags are applied on every bind because a holder is reused across
        // different items.
        holder.setUseHtml(showNewsTitle);
        holder.setLongClickEnabled(compactMode);
        holder.recordView(item, position);
        holder.setEnabled(showImages);
        holder.setLocationEvent(locationEvent);
        holder.bind(position, item);
        holder.setClickHandler(item, listener);
        holder.onBindIndex(displayMode);
    }

    public void setLocationEvent(ActivityResult locationEvent) {
        this.locationEvent = locationEvent;
    }

    public void setShowImages(boolean show) {
        this.showImages = show;
    }

    public int getFooterCount() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        NewsItem newsItem = getItem(position);
        // This assumes getItem returns an item. Out of range it returns null, and getDisplayType
        // would then fail.
        return newsItem.getDisplayType();
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createNewsViewHolder(viewGroup, i);
    }

    public void setCompactMode(boolean compact) {
        this.compactMode = compact;
    }

    public void setShowNewsTitle(boolean showNewsTitle) {
        this.showNewsTitle = showNewsTitle;
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    public boolean hasPlaceholderAtSecond() {
        // True only when there are at least two items and the second one has type 23.
        return items.size() > 1 && items.get(1).type == 23;
    }

    public void clearIfPlaceholder() {
        // This clears the whole list, not just the placeholder.
        if(hasPlaceholderAtSecond()) {
            clearItems();
        }
    }
    
    /**
     * Replaces the items.
     */
    public void setItems(java.util.List<NewsItem> news) {
        items.clear();
        if (news != null) {
            items.addAll(news);
        }
        notifyDataSetChanged();
    }

    /**
     * Called once a loaded page holding a web card (type 35) is in the list. The card stays: the
     * presenter has already replaced the former one (updateMarkers), and removing this one would
     * drop every card the server sends.
     */
    public void removeMarker() {
    }

    /**
     * Feed lists have no footer row of their own (the list view draws the load-more footer), so
     * there is no footer style to set.
     */
    public void setFooterStyle(int style) {
    }

    /**
     * See setFooterStyle: there is no footer row to show or hide.
     */
    public void setFooterVisible(boolean visible) {
    }

    /**
     * Drops the cached web card holder, whose web view release() has destroyed, so a new one is
     * made when a web card shows again.
     */
    public void destroy() {
        webViewHolder = null;
    }

    public void release(){
        if(webViewHolder != null){
            // Exceptions during release are printed and swallowed so teardown continues.
            try {
                webViewHolder.release();
                NewsWebView webView = webViewHolder.getWebView();
                if(webView != null){
                    webView.clearAll();
                    webView.destroy();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
