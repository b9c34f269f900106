/*
 * Pages a news item's images in a photo pager and adds pages that show related news in a
 * two-column grid. Once related news arrives through appendNews, one trailing related page is
 * added. When there are at least 25 images, a second page is inserted at position 20 to offer
 * continuing. getImageItem maps pager positions back to image indexes around that inserted page.
 * Clicks on related entries record the news id and open another gallery screen. addAdNews adds an
 * ad entry only after related news exist and only if none of them is already of an ad type.
 */
package com.belvalin.mvp.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.belvalin.adapters.images.BaseImageAdapter;
import com.belvalin.adapters.vh.recycler.news.image.NewsGalleryViewHolder;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.ClickListener;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemBus;
import com.belvalin.res.R;
import com.belvalin.utils.ListUtils;
import com.belvalin.widgets.layoutmanager.FixedGridLayoutManager;
import com.simple.imagebrowser.adapter.PhotoPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryAdapter extends BaseImageAdapter<ImageItem> {

    public interface ImageLongClickListener {
        void onImageLongClick(Bitmap bitmap);
    }

    public interface ContinueListener {
        void onContinueBrowsing();
    }

    /**
     * Grid adapter for related news. It stays null until a related page is built and is replaced
     * each time one is inflated, so it always refers to the last grid built.
     */
    private GalleryAdapter2 relatedAdapter = null;

    /**
     * Related news for this item. While it is non-empty, the related page and possibly the
     * continue page exist.
     */
    private final List<NewsItem> newsList = new ArrayList<>();

    private ContinueListener continueListener;

    ImageLongClickListener imageLongClickListener;

    /**
     * Ids of related news opened from this adapter, each recorded once, in click order.
     * getShownNewsIds returns this list itself.
     */
    private ArrayList<String> shownNewsIds = new ArrayList<>();

    /**
     * Pages come from the item's thumbnails when there are any, otherwise from its full images. A
     * null item gives no pages.
     */
    public GalleryAdapter(Context context, NewsItem newsItem) {
        super(context, getImageItems(newsItem));
    }

    /**
     * Builds a related-news page. With allowContinue, the page also shows a continue button
     * labelled with the number of images past the first 20; for example, 30 images give 10.
     */
    private View inflateRelatedView(ViewGroup container, boolean allowContinue) {
        View rootView = inflateItemView(container, R.layout.galary_related_recycler);
        if (allowContinue) {
            final LinearLayout continueBrowsingLayout = (LinearLayout) rootView.findViewById(R.id.continue_browsing_layout);
            TextView continueText = (TextView) rootView.findViewById(R.id.continue_browsing);
            String text = container.getResources().getString(R.string.continue_browsing);
            continueText.setText(String.format(text, items.size() - 20));
            continueBrowsingLayout.setVisibility(View.VISIBLE);
            continueBrowsingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (continueListener != null) {
                        continueListener.onContinueBrowsing();
                    }
                }
            });
        }

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new FixedGridLayoutManager(container.getContext(), 2));
        // Each inflation creates a new grid adapter here, so addAdNews later notifies only the
        // grid built last.
        relatedAdapter = new GalleryAdapter2(newsList);
        relatedAdapter.setClickListener(new ClickListener<Integer>() {
            @Override
            public void onClick(Integer data) {
                onItemClick(data);
            }

            public void onItemClick(Integer pos) {
                // The clicked grid position serves both to look up the entry and as the news
                // position passed to the next gallery.
                onNewsClicked(relatedAdapter.getItem(pos), pos);
            }
        });
        recyclerView.setAdapter(relatedAdapter);
        return rootView;
    }

    /**
     * On Wi-Fi, prefers the original image's URL when it is non-empty; otherwise uses the item's
     * own URL. A null item gives an empty string.
     */
    private String getImageUrl(ImageItem item) {
        if (item == null) {
            return "";
        }
        String url = item.url;
        if (BelvaLinApp.getInstance().getDataManager().isWifi() && item.original != null) {
            if (!TextUtils.isEmpty(item.original.url)) {
                url = item.original.url;
            }
        }
        return url;
    }

    private void onNewsClicked(NewsItem newsItem, int pos) {
        // Clicks on ad entries do nothing. Other news is added to shownNewsIds at most once before
        // the new gallery opens.
        if (!isAdNews(newsItem)) {
            if (!shownNewsIds.contains(newsItem.newsId)) {
                shownNewsIds.add(newsItem.newsId);
            }

            startGalleryActivity(newsItem, pos);
        }
    }

    /**
     * For a non-null item, thumbnails must be non-null. An empty thumbnail list falls back to
     * images.
     */
    private static List<ImageItem> getImageItems(NewsItem newsItem) {
        if (newsItem == null) {
            return Collections.emptyList();
        }
        if (newsItem.thumbnails.size() > 0) {
            return newsItem.thumbnails;
        }
        return newsItem.images;
    }

    /**
     * The item itself goes through NewsItemBus. The intent carries only the grid position and the
     * "related" source, which GalleryBrowserActivity reads in onCreate. The cast below requires an
     * Activity context.
     */
    private void startGalleryActivity(NewsItem newsItem, int pos) {
        Intent intent = new Intent(context, GalleryBrowserActivity.class);
        intent.putExtra("news_position", pos);
        intent.putExtra("news_source", "related");
        NewsItemBus.postNewsItemEvent(newsItem);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.dialog_enter_anim, 0);
        reportNewsClick(newsItem);
    }

    private void reportNewsClick(NewsItem newsItem) {
        NewsGalleryViewHolder.sendReadLog(newsItem, false);
    }

    private boolean hasAdNews() {
        for (NewsItem item : newsList) {
            if (isAdNews(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats these five type codes as ad entries. The same test gates related clicks and
     * addAdNews.
     */
    private static boolean isAdNews(NewsItem item) {
        return (item.type == 7 || item.type == 24 ||
                item.type == 25 || item.type == 26 || item.type == 27);
    }

    public ArrayList<String> getShownNewsIds() {
        return shownNewsIds;
    }

    /**
     * Adds an ad as the last related entry. It is skipped if the item or its detail is null, if no
     * related news exists yet, or if an ad-type entry is already present. The cover URL comes from
     * the Facebook ad's cover image or from the detail's ad link, and stays null for other
     * sources. It is stored as the original of a single wrapper image that replaces item.images.
     */
    public void addAdNews(NewsItem item) {
        if (item == null || item.detail == null) {
            return;
        }
        if (newsList.size() == 0) {
            return;
        }

        if(hasAdNews()) {
            return;
        }

        Object object = item.detail.source;
        ImageItem imageItem = new ImageItem();
        if (object instanceof com.facebook.ads.NativeAdBase) {
            imageItem.url = ((com.facebook.ads.NativeAdBase) object).getAdCoverImage().getUrl();
        } else if (object instanceof NativeAd) {
            imageItem.url = item.detail.adLink;
        }

        ImageItem realImage = new ImageItem();
        realImage.original = imageItem;
        List<ImageItem> list = new ArrayList<>();
        list.add(realImage);
        item.images = list;

        // The list is non-empty here. If a grid exists it is refreshed; otherwise the ad is only
        // added to the list, and a grid built later starts with it.
        if (newsList.size() > 0 && relatedAdapter != null) {
            newsList.add(item);
            relatedAdapter.notifyDataSetChanged();
            return;
        }
        newsList.add(item);
    }

    public void setContinueListener(ContinueListener continueListener) {
        this.continueListener = continueListener;
    }

    public void setImageLongClickListener(ImageLongClickListener imageLongClickListener) {
        this.imageLongClickListener = imageLongClickListener;
    }

    /**
     * The long press is cleared while a page loads and rebound in onImageLoaded, so a long press
     * during loading does nothing.
     */
    @Override
    protected void onLoadStarted(PhotoPagerAdapter.ViewHolder viewHolder) {
        viewHolder.photoView.setOnLongClickListener(null);
    }

    @Override
    protected void bindViewHolder(PhotoPagerAdapter.ViewHolder holder, final int position, ImageItem in) {
        bindImageItem(holder, position, in);
    }

    protected void bindImageItem(PhotoPagerAdapter.ViewHolder holder, final int position, ImageItem item) {
        loadImage(holder, position, getImageUrl(item));
    }

    @Override
    protected void onImageLoaded(PhotoPagerAdapter.ViewHolder viewHolder, final Bitmap bitmap) {
        // Returning false leaves the long press unconsumed, so other handlers can still receive
        // it.
        viewHolder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (imageLongClickListener != null) {
                    imageLongClickListener.onImageLongClick(bitmap);
                }
                return false;
            }
        });
    }

    /**
     * Notifies the pager rather than the grid so getCount picks up the new related and continue
     * pages.
     */
    public void appendNews(List<NewsItem> list) {
        if (!ListUtils.isEmpty(list)) {
            newsList.addAll(list);

            notifyDataSetChanged();
        }
    }

    @Override
    public String getImageName(int position) {
        return getImageUrl(getImageItem(position));
    }

    public boolean hasRelatedNews() {
        return newsList.size() > 0;
    }

    // With at least 25 images, an extra page at position 20 offers to continue browsing
    public boolean hasContinueBrowsing() {
        // For example, 24 images give 4 and no extra page, while 25 give 5 and one extra page.
        return hasRelatedNews() && items.size() - 20 >= 5;
    }

    @Override
    protected PhotoPagerAdapter.ViewHolder buildItemView(ViewGroup container, final int position) {
        // The related page takes the last position and is checked first; the continue page sits at
        // 20. With 30 images, image pages are 0–19 and 21–30, page 20 is the continue page, and
        // the last page is the related list.
        int lastPosition = getCount();

        if (newsList.size() > 0 && position == lastPosition - 1) {
            PhotoPagerAdapter.ViewHolder recyclerHolder = new PhotoPagerAdapter.ViewHolder(inflateRelatedView(container, false));
            container.addView(recyclerHolder.itemView);
            return recyclerHolder;
        }

        if (newsList.size() > 0 && hasContinueBrowsing() && position == 20) {
            PhotoPagerAdapter.ViewHolder continueHolder = new PhotoPagerAdapter.ViewHolder(inflateRelatedView(container, true));
            container.addView(continueHolder.itemView);
            return continueHolder;
        }

        return super.buildItemView(container, position);
    }

    /**
     * Maps a pager position to an image. It returns null for the continue page at 20 when it
     * exists, for positions past the images (such as the related page), and for positions outside
     * 0..getCount()-1.
     */
    public ImageItem getImageItem(int position) {
        int realSize = items.size();

        ImageItem imageItem = null;
        if (position >= 0 && position < getCount()) {
            if (hasContinueBrowsing()) {
                if (position < 20) {
                    return position < realSize ? items.get(position) : null;
                } else if (position > 20) {
                    // Pages after the continue-browsing page are shifted by one
                    int realPos = position - 1;
                    return realPos < realSize ? items.get(realPos) : null;
                }
            } else {
                return position < realSize ? items.get(position) : null;
            }
        }
        return imageItem;
    }

    @Override
    public ImageItem getItem(int position) {
        return getImageItem(position);
    }

    @Override
    public int getCount() {
        if (hasRelatedNews()) {
            if (hasContinueBrowsing()) {
                return super.getCount() + 2;
            }
            return super.getCount() + 1;
        }
        return super.getCount();
    }
}
