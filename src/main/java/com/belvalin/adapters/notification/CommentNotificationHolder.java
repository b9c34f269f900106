/*
 * Binds one comment notification row: the relative time from the entry's summary, the comment's
 * text and author with avatar, the news item's title with its first image, and the row's read
 * state. Title and muted text colors live in static fields filled by the first holder built and
 * shared by every later one. setUnread is called both from bindNotification with entry.visible and
 * directly by the adapter's click handler, so both paths give the same look.
 */
package com.belvalin.adapters.notification;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.adapters.vh.recycler.RecyclerViewHolder;
import com.belvalin.app.ImageDisplayer;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.ListEntry;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.facebook.User;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.utils.date.UtcRelativeTimeFormatter;
import com.belvalin.res.R;

public class CommentNotificationHolder extends RecyclerViewHolder {
    public ImageView creatorImageView, newsImageView;
    public TextView creatorNameView, newsTitleView, timeView, contentView;
    public View unreadView;
    /**
     * -1 marks the colors as not yet loaded; the check in the constructor fills both on first use
     * only.
     */
    private static int titleColor = -1;
    private static int mutedColor = -1;

    public CommentNotificationHolder(View itemView) {
        super(itemView);
        creatorImageView = (ImageView) findViewOrNull(R.id.notification_creator_imgview);
        creatorNameView = (TextView) findViewOrNull(R.id.notification_creator_name_tv);
        timeView = (TextView) findViewOrNull(R.id.notification_time_tv);
        contentView = (TextView) findViewOrNull(R.id.notification_text_tv);
        newsTitleView = (TextView) findViewOrNull(R.id.notification_news_title_tv);
        newsImageView = (ImageView) findViewOrNull(R.id.notification_news_imgview);
        unreadView = findViewOrNull(R.id.unread_view);
        if (titleColor == -1) {
            titleColor = getContext().getResources().getColor(R.color.day_news_title_color);
            mutedColor = Color.parseColor("#999999");
        }
    }

    private void bindNewsItem(NewsItem newsItem) {
        if (newsItem == null)
            return;

        // The source name replaces the title only when the title is empty and a source name
        // exists; otherwise the title is set even if empty.
        if (TextUtils.isEmpty(newsItem.title) && !TextUtils.isEmpty(newsItem.getSourceName())) {
            newsTitleView.setText(newsItem.getSourceName());
        } else {
            newsTitleView.setText(newsItem.title);
        }

        if (newsItem.images.size() > 0) {
            ImageItem image = newsItem.images.get(0);
            // The first image's original is preferred when present, so the row loads that URL
            // instead of the image's own.
            if (image.original != null) {
                image = image.original;
            }
            String url = image.url;
            ImageDisplayer.getInstance().showWithOptions(url, newsImageView, ImageOptions.getRotatingColorOptions());
        }
    }

    private void bindComment(Comment comment) {
        if (comment == null)
            return;
        contentView.setText(comment.content);
        User user = comment.author;
        if (user != null) {
            creatorNameView.setText(user.name);
            ImageDisplayer.getInstance().showWithOptions(user.portraitUrl, creatorImageView, ImageOptions.getAvatarOptions());
        }
    }

    void bindNotification(final ListEntry entry) {
        timeView.setText(UtcRelativeTimeFormatter.getInstance().formatTimestamp(entry.summary));
        bindComment(entry.comment);
        bindNewsItem(entry.newsItem);
        setUnread(entry.visible);
    }

    /**
     * true gives both texts the muted color and hides unreadView, keeping its space; false
     * restores the title color and shows unreadView.
     */
    void setUnread(boolean unread) {
        if (unread) {
            creatorNameView.setTextColor(mutedColor);
            contentView.setTextColor(mutedColor);
            unreadView.setVisibility(View.INVISIBLE);
        } else {
            creatorNameView.setTextColor(titleColor);
            contentView.setTextColor(titleColor);
            unreadView.setVisibility(View.VISIBLE);
        }
    }
}
