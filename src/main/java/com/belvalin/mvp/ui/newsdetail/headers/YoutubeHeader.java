/*
 * Header for YouTube items with no body: only the title and media rows plus the like and ad rows
 * are added, with fixed values for article height and play percent.
 */
package com.belvalin.mvp.ui.newsdetail.headers;

import android.content.Context;
import android.view.View;

import com.belvalin.beans.NewsItem;

public class YoutubeHeader extends DetailHeaderView
{
    public YoutubeHeader(Context context)
    {
        super(context);
    }

    /**
     * Returns 1 in place of the base sum, which reads a quick view this header does not have.
     */
    @Override
    public int getArticleAreaHeight()
    {
        return 1;
    }

    public void pausePlayer()
    {

    }

    /**
     * Always reports a play percent of 1.
     */
    public float getPlayPercent()
    {
        return 1;
    }

    @Override
    public void prepare(NewsItem newsItem)
    {
        super.prepare(newsItem);
        addTitleAndMedia();
        addLikeAndAds();
    }

    /**
     * Keeps the media row hidden and shows the title.
     */
    @Override
    public void resetHeader()
    {
        mediaView.setVisibility(GONE);
        titleView.setVisibility(View.VISIBLE);
    }
}
