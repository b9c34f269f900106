package com.belvalin.adapters.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.res.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Adapter for displaying the news images
 */
public class NewsImageAdapter extends BaseImageAdapter<String> {

    public NewsImageAdapter(Context context, NewsItem newsItem) {
        this(context, extractUrls(newsItem));
    }

    public NewsImageAdapter(Context context, List<String> urls) {
        super(context, urls);
    }

    public static List<String> extractUrls(NewsItem newsItem) {
        List<String> urls = new ArrayList<>();
        // Thumbnails are used when non-empty, otherwise full images, matching PhotoBrowserAdapter.
        List<ImageItem> items = newsItem.thumbnails.size() > 0 ? newsItem.thumbnails : newsItem.images;
        for (ImageItem item : items) {
            urls.add(item.url);
        }
        return urls;
    }

    @Override
    public Bitmap getBitmap(int position) {
        // Only the visible rectangle of that page is returned. The base bitmap is used when no
        // such page or PhotoView exists.
        if (container != null) {
            View view = findPage(getItem(position));
            if (view != null) {
                PhotoView photoView = (PhotoView) view.findViewById(R.id.imageView);
                if (photoView != null) {
                    return photoView.getVisibleRectangleBitmap();
                }
            }
        }
        return super.getBitmap(position);
    }

    /**
     * The pager's children are not in page order, so a page is found by the URL it is tagged with.
     */
    private View findPage(String url) {
        for (int i = 0; url != null && i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (url.equals(child.getTag())) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void bindViewHolder(ViewHolder viewHolder, int position, String url) {
        viewHolder.itemView.setTag(url);
        loadImage(viewHolder, position, url);
    }

    @Override
    public String getImageName(int position) {
        return getItem(position);
    }

    /**
     * Positions after the removed one shift down by one.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Missing items report POSITION_NONE, so pages of removed URLs are dropped after
        // notifyDataSetChanged.
        int index = items.indexOf(object);
        return index == -1 ? POSITION_NONE : index;
    }
}
