/*
 * Shows a GIF item: the body is the detail_gif_header layout bound through a NewsVideoViewHolder
 * with its click listeners removed and autoplay off. prepare runs the base prepare, then adds
 * title and media (both hidden), the body and the like and ad rows in that order. The holder's
 * player is paused when the header leaves the window and resumed when it comes back, but only if
 * it had left before and the GIF has loaded.
 */
package com.belvalin.mvp.ui.newsdetail.headers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.adapters.vh.recycler.news.video.holder.NewsVideoViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.res.R;

public class GifDetailHeaderView extends DetailHeaderView
{
    /**
     * Null until addBody runs; the play methods do nothing until then.
     */
    private NewsVideoViewHolder holder;
    private View headerView;
    /**
     * Set on the first detach, so only a later attach resumes playback and the first attach does
     * not.
     */
    private boolean wasDetached = false;

    public GifDetailHeaderView(Context context)
    {
        super(context);
    }

    /**
     * The base rows are still created, so update and the height getters have views to work on,
     * then both are hidden; the item must be non-null or mediaView stays null here.
     */
    @Override
    protected void addTitleAndMedia()
    {
        super.addTitleAndMedia();
        mediaView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
    }

    @Override
    protected void addBody()
    {
        // With this header as root, inflate attaches the layout to the header and returns the
        // header itself, so the holder finds its views among the header's children.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.detail_gif_header, this);
        holder = new NewsVideoViewHolder(headerView);
        holder.bind(0, newsItem);
        holder.clearClickListeners();
        holder.disableAutoPlay();
    }

    @Override
    public void prepare(NewsItem newsItem)
    {
        super.prepare(newsItem);

        addTitleAndMedia();
        addBody();
        addLikeAndAds();
    }

    @Override
    public void resetHeader()
    {
        mediaView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
    }

    /**
     * Resumes only when the holder exists, its GIF has loaded and the header was detached before.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (holder != null && holder.isGifLoaded())
        {
            if (wasDetached)
            {
                resumePlay();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        wasDetached = true;
        pausePlay();
    }

    public void resumePlay()
    {
        if (holder != null && holder.getVideoPlayer() != null)
        {
            holder.getVideoPlayer().resume();
        }
    }

    public void pausePlay()
    {
        if (holder != null && holder.getVideoPlayer() != null)
        {
            holder.getVideoPlayer().pause();
        }
    }

    /**
     * Stops the holder's player if there is one.
     */
    public void stopPlay()
    {
        if (holder != null && holder.getVideoPlayer() != null)
        {
            holder.getVideoPlayer().stop();
        }
    }
}
