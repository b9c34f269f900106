/*
 * Tip row asking the reader to tap to refresh; a tap on the item reaches the list's click
 * listener. Its views are looked up once in the constructor. For Malayalam only, the tap text and
 * the title get new centred layout parameters and padding in place of those from the XML.
 * setClickHandler installs an item listener that calls notifyClick, which forwards the item only
 * when a listener was given.
 */
package com.belvalin.adapters.vh.recycler.news.tips;

import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.ClickListener;
import com.belvalin.language.LanguageManager;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;

/**
 * show "last time not follow, tap to refresh"
 */
public class TapRefreshHolder extends NewsViewHolder {
    public TextView tapRefreshTv;
    public TextView titleTv;
    public RelativeLayout lastTimeLayout;

    public TapRefreshHolder(View v) {
        super(v);
        tapRefreshTv = (TextView) findViewOrNull(R.id.tap_to_refresh_tv);
        titleTv = (TextView) findViewOrNull(R.id.news_item_title_tv);
        lastTimeLayout = (RelativeLayout) findViewOrNull(R.id.last_time_read_layout);

        // Other languages keep the layout's own positioning; this block runs once per holder, when
        // it is created.
        boolean isMalayalam = LanguageManager.getInstance().isMalayalam(getContext());
        if(isMalayalam) {
            // Places the tap text below the title, full width and centred horizontally.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.news_item_title_tv);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tapRefreshTv.setLayoutParams(layoutParams);
            tapRefreshTv.setGravity(Gravity.CENTER);
            // The negative top padding pulls the text upward; at density 2 this gives -6px on top
            // and 10px at the bottom.
            int top = DeviceInfo.dpToPx(getContext(), -3.0F);
            int bottom = DeviceInfo.dpToPx(getContext(), 5.0F);
            tapRefreshTv.setPadding(0, top, 0, bottom);

            // Replaces the title's params entirely, so any rules it had in the XML are dropped. It
            // is centred with a 5dp left margin.
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams1.leftMargin = DeviceInfo.dpToPx(getContext(), 5.0F);
            titleTv.setLayoutParams(layoutParams1);
            titleTv.setGravity(Gravity.CENTER);
            top = DeviceInfo.dpToPx(getContext(), 5.0F);
            bottom = DeviceInfo.dpToPx(getContext(), 5.0F);
            titleTv.setPadding(0, top, 0, bottom);
        }
    }

    @Override
    public void setClickHandler(final NewsItem item, final ClickListener<NewsItem> listener) {
        // Each call creates a new listener that captures this item and listener, so a reused
        // holder reports the item it was last bound to.
        setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClick(item, listener);
            }
        });
    }

    @Override
    protected void notifyClick(NewsItem data, ClickListener<NewsItem> listener) {
        if (listener != null) {
            listener.onClick(data);
        }
    }
}
