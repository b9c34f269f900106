/*
 * Base for rows that show a Google native ad inside adContainer. On the first bind a subclass
 * calls onBindExtra, which empties the container, inflates a layout into it and looks up the
 * title, media, action, description and icon views. The other helpers then fill those views from
 * the ad's text. The layout comes from setLayoutRes when nonzero, otherwise from the item's type,
 * and isOfflineRecommended resizes the media view for media-style rows.
 */
package com.belvalin.adapters.vh.recycler.news.ads;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.adapters.vh.recycler.news.image.NewsImageViewHolder;
import com.belvalin.ad.style.NewsAdStyle;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.ClickListener;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.res.R;

public abstract class GoogleAdViewHolder extends NewsImageViewHolder {

    protected TextView actionTextView;
    protected TextView descTextView;
    protected ImageView iconImageView;
    protected com.google.android.gms.ads.formats.MediaView mediaView;

    protected ViewGroup adContainer;
    /**
     * Zero means no layout was set, so onBindExtra picks one from the item.
     */
    private int layoutResId = 0;

    public GoogleAdViewHolder(View itemView) {
        super(itemView);

        itemView.setVisibility(View.VISIBLE);
        adContainer = (ViewGroup) findViewOrNull(R.id.google_ad_view);
    }

    /**
     * Empty, so no news click handler is attached to ad rows.
     */
    @Override
    public void setClickHandler(NewsItem newsItem, ClickListener<NewsItem> clickHandler) {

    }

    /**
     * Photo-type items get the media layout; a null item or any other type goes to getItemLayout.
     */
    private int layoutResForItem(NewsItem item) {
        int layoutRes;
        if (item != null && item.isPhotoType()) {
            layoutRes = NewsAdStyle.getMediaLayout(item);
        } else {
            layoutRes = NewsAdStyle.getItemLayout(item);
        }
        return layoutRes;
    }

    protected void preloadImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (iconImageView != null) {
                loadImage(url, iconImageView);
            }
        }
    }

    /**
     * An empty title falls back to the body and is then trimmed, while the body is shown as given.
     * Example: title "" and body " Fast app " put "Fast app" in the title and " Fast app " in the
     * description.
     */
    protected void bindTitleAndDesc(String title, String body) {
        if (TextUtils.isEmpty(title)) {
            title = body;
        }

        if (!TextUtils.isEmpty(title)) {
            title = title.trim();
        }

        titleView.setText(title);
        if (descTextView != null) {
            descTextView.setText(body);
        }
        adjustLines(titleView, descTextView);
    }

    protected void bindExtraText(String extra) {
    }

    protected void onBindExtra(NewsItem item) {
        // Clearing first keeps a second inflate from stacking a new layout on top of the old one.
        adContainer.removeAllViews();
        adContainer.setBackgroundColor(Color.WHITE);

        int layoutRes = (layoutResId != 0 ? layoutResId : layoutResForItem(item));
        View.inflate(getContext(), layoutRes, adContainer);

        // These lookups must follow the inflate, since the views live in the layout just added to
        // the container.
        titleView = (TextView) findViewOrNull(R.id.news_item_title_tv);
        mediaView = (com.google.android.gms.ads.formats.MediaView) findViewOrNull(R.id.ad_mediaview);
        actionTextView = (TextView) findViewOrNull(R.id.news_ad_action_tv);
        descTextView = (TextView) findViewOrNull(R.id.news_ad_desc_tv);
        iconImageView = (ImageView) findViewOrNull(R.id.news_icon_imageview);
    }

    protected void bindCallToAction(String callToAction) {
        if (actionTextView != null) {
            if (!TextUtils.isEmpty(callToAction)) {
                // A one-character label is hidden like an empty one: "A" is hidden, "Go" is shown.
                // INVISIBLE keeps the button's space in the row.
                if (callToAction.length() < 2) {
                    actionTextView.setVisibility(View.INVISIBLE);
                } else {
                    actionTextView.setVisibility(View.VISIBLE);
                    actionTextView.setText(callToAction);
                }
            } else {
                actionTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private ViewGroup.LayoutParams mediaLayoutParams;

    // Sizes the media view to the screen width at a 1200x627 aspect ratio
    protected void isOfflineRecommended(NewsItem item) {
        if (mediaView != null) {
            // Example: a 1080-pixel screen at density 3 gives 1080 - 72 = 1008 wide and 1008 * 627
            // / 1200 = 526 high.
            int width = getContext().getResources().getDisplayMetrics().widthPixels - DeviceInfo.dpToPx(getContext(), 24.0F);
            mediaLayoutParams = mediaView.getLayoutParams();
            mediaLayoutParams.width = width;
            mediaLayoutParams.height = width * 627 / 1200;
            mediaView.setLayoutParams(mediaLayoutParams);
        }
    }

    /**
     * Read only in onBindExtra, so it takes effect at the next inflate.
     */
    public void setLayoutRes(int id) {
        layoutResId = id;
    }
}
