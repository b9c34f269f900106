/*
 * Shows an image item: the body is the news_item_girl layout bound through a NewsShareViewHolder
 * that is disabled and has its item and title clicks removed. Its WhatsApp share, after the base
 * share, lowers the item's shareCount by one and posts a NonBlankText event with the news id on
 * the default EventBus. prepare runs the base prepare, then title and media (both hidden), the
 * body and the like and ad rows.
 */
package com.belvalin.mvp.ui.newsdetail.headers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.adapters.vh.recycler.news.image.NewsShareViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.event.NonBlankText;
import com.belvalin.res.R;

import de.greenrobot.event.EventBus;

public class ImageDetailHeaderView extends DetailHeaderView
{

    private NewsShareViewHolder girlHolder;

    public ImageDetailHeaderView(Context context)
    {
        super(context);
    }

    @Override
    protected void addTitleAndMedia()
    {
        super.addTitleAndMedia();
        mediaView.setVisibility(GONE);
        titleView.setVisibility(GONE);
    }

    @Override
    protected void addBody()
    {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.news_item_girl, this);
        girlHolder = new NewsShareViewHolder(rootView)
        {
            // Runs the base share first, then changes the count and posts the event for this
            // item's id.
            @Override
            protected void shareToWhatsApp()
            {
                super.shareToWhatsApp();
                newsItem.shareCount--;
                EventBus.getDefault().post(new NonBlankText(newsItem.newsId));
            }
        };
        // Binds at position 0, then removes list-style behaviour: disabled holder, no click on the
        // card or its title, no divider, and detail mode set.
        girlHolder.bind(0, newsItem);
        girlHolder.setEnabled(false);
        girlHolder.itemView.setOnClickListener(null);
        girlHolder.titleView.setOnClickListener(null);
        girlHolder.hideDivider();
        girlHolder.setFromDetail();
    }

    @Override
    public void prepare(NewsItem newsItem)
    {
        super.prepare(newsItem);

        addTitleAndMedia();
        addBody();
        addLikeAndAds();
    }

    /**
     * Hides the title and media rows again, as addTitleAndMedia did.
     */
    @Override
    public void resetHeader()
    {
        mediaView.setVisibility(GONE);
        titleView.setVisibility(GONE);
    }
}
