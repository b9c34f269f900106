/*
 * Extends the feed adapter so the first row of a topic list uses a header holder and the last row
 * uses a footer holder. All other rows fall back to the parent's view types and holders.
 */
package com.belvalin.mvp.ui.special.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.feed.NewsListAdapter;
import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.res.R;

public class SpecialNewsAdapter extends NewsListAdapter {

    // View type 31 is the topic header, 37 the closing footer
    @Override public NewsViewHolder createNewsViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 31) {
            View view = inflateView(parent, R.layout.header_special_news);
            return new SpecialHeaderViewHolder(view);
        } else if (viewType == 37) {
            View view = inflateView(parent, R.layout.footer_special_news);
            return new SpecialFooterViewHolder(view);
        }
        return super.createNewsViewHolder(parent, viewType);
    }

    @Override public int getItemViewType(int position) {
        if (position == 0) return 31;
        // With a single item, position 0 matches the header test first, so no footer is shown.
        if (position == getItemCount() - 1) return 37;
        return super.getItemViewType(position);
    }

    @Override public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Routes creation through createNewsViewHolder so the header and footer types above are
        // handled.
        return createNewsViewHolder(parent, viewType);
    }
}
