/*
 * Shows a list of news items as gallery cells, using each item's display type to choose the cell.
 * getItemViewType reads that type from the item, and onCreateViewHolder maps it to one of four
 * holders: a related-ad holder, a Google app-install ad holder, a Google content ad holder, or a
 * plain image-and-title cell. onBindViewHolder fills plain cells itself and lets NewsViewHolder
 * instances bind themselves. A click on a plain cell passes the cell's position to the listener
 * given to setClickListener, if one is set.
 */
package com.belvalin.mvp.ui.gallery;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.adapters.vh.recycler.news.ads.GoogleAppInstallAdViewHolder;
import com.belvalin.adapters.vh.recycler.news.ads.GoogleContentAdViewHolder;
import com.belvalin.adapters.vh.recycler.news.ads.NewsAdViewHolder;
import com.belvalin.app.ImageDisplayer;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.ClickListener;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.res.R;
import com.belvalin.widgets.image.TopCenterCropImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class GalleryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<NewsItem> items;
    /**
     * Static, so it is shared by every adapter instance, and each constructor call assigns it
     * again.
     */
    private static DisplayImageOptions imageOptions;
    ClickListener<Integer> clickListener;

    public GalleryAdapter2(List<NewsItem> items) {
        this.items = items;
        imageOptions = ImageOptions.getShapeLoadingOptions();
    }

    /**
     * Requires item.images to hold at least one entry, because get(0) is called without a check.
     * The original image's url is used when that image exists and its url is non-empty; otherwise
     * the cover's own url is used. For example, an original with an empty url falls back to the
     * cover url.
     */
    private String getCoverUrl(NewsItem item) {
        ImageItem coverImage = item.images.get(0);
        ImageItem image = coverImage.original;
        if (image != null && !TextUtils.isEmpty(image.url)) {
            return image.url;
        }
        return coverImage.url;
    }

    /**
     * Keeps the left padding, zeroes the top and right, and copies the left value to the bottom,
     * so a left padding of 12 becomes (12, 0, 0, 12). Nothing changes if the inflated view has no
     * gallery_ad_layout.
     */
    private void adjustAdPadding(View adItem) {
        View adLayout = adItem.findViewById(R.id.gallery_ad_layout);
        if (adLayout != null) {
            int padding = adLayout.getPaddingLeft();
            adLayout.setPadding(padding, 0, 0, padding);
        }
    }

    public static class GalleryItemViewHolder extends RecyclerView.ViewHolder {
        public TopCenterCropImageView image;
        public TextView title;

        public GalleryItemViewHolder(View itemView) {
            super(itemView);
            image = (TopCenterCropImageView) itemView.findViewById(R.id.galary_imageview);
            title = (TextView) itemView.findViewById(R.id.title_tv);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NewsItem item = items.get(position);
        if (holder instanceof GalleryItemViewHolder) {
            GalleryItemViewHolder vh = (GalleryItemViewHolder) holder;
            vh.title.setText(item.getSourceName());
            ImageDisplayer.getInstance().showWithOptions(getCoverUrl(item), vh.image, imageOptions);

            // The listener reports the position this cell was bound with. A null clickListener
            // makes the click do nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(position);
                    }
                }
            });
        } else if (holder instanceof NewsViewHolder) {
            ((NewsViewHolder) holder).bind(position, item);
        }
    }

    public void setClickListener(ClickListener<Integer> clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * gallery ad item view holder for related ad
     */
    public static class RelatedAdViewHolder extends NewsAdViewHolder {

        public RelatedAdViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected DisplayImageOptions getDisplayImageOptions() {
            return ImageOptions.getShapeLoadingOptions();
        }

        @Override
        protected void adjustLines(TextView titleView, TextView bodyView) {
            // line counts are left unchanged here
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The display type returned here is the viewType that onCreateViewHolder matches against.
        NewsItem newsItem = getItem(position);
        return newsItem.getDisplayType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Type 7 gives the related-ad holder, 24 or 26 the app-install ad, and 25 or 27 the
        // content ad. Any other value, including ordinary news types, falls through to the plain
        // gallery cell.
        if (viewType == 7) {
            View relatedAdView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gallery_relate_ad_layout, parent, false);
            vh = new RelatedAdViewHolder(relatedAdView);

        } else if (viewType == 24 || viewType == 26) {
            //all following ad item use google ad view holder
            View adAppItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_google_gallery_app_ad_item_layout, parent, false);
            adjustAdPadding(adAppItem);

            // The anonymous subclass supplies the same shape-loading image options that the
            // adapter uses for its gallery cells.
            vh = new GoogleAppInstallAdViewHolder(adAppItem){
                @Override
                protected DisplayImageOptions getDisplayImageOptions() {
                    return ImageOptions.getShapeLoadingOptions();
                }
            };

        }else if(viewType == 25 || viewType == 27){
            View adContentItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_google_gallery_content_ad_item_layout, parent, false);
            adjustAdPadding(adContentItem);

            vh = new GoogleContentAdViewHolder(adContentItem) {
                @Override
                protected DisplayImageOptions getDisplayImageOptions() {
                    return ImageOptions.getShapeLoadingOptions();
                }
            };
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.galary_related_item, parent, false);
            vh = new GalleryItemViewHolder(itemView);
        }

        return vh;
    }

    public NewsItem getItem(int position) {
        return items.get(position);
    }
}
