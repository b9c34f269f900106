/*
 * Shows a news card whose images are laid out in a MultiImageView grid. bind runs the parent bind,
 * which draws no single image because getFirstImage is overridden to return an empty item. It then
 * fills a static table of grid sizes, caps the count for the current style, sizes the grid by
 * image count and hands it the image list. The table and MultiImageView's layout cache persist
 * across instances until releaseCache clears them along with the style config.
 */
package com.belvalin.adapters.vh.recycler.news.image;

import android.view.View;
import android.view.ViewGroup;

import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppStyleConfig;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.widgets.image.MultiImageView;

import java.util.List;

public class NewsMultiImageViewHolder extends NewsImageViewHolder {

    /**
     * Looked up in the field initializer, which runs after the parent constructor has set up the
     * holder.
     */
    public MultiImageView multiImageView = (MultiImageView) findViewOrNull(R.id.multi_imageview);

    public NewsMultiImageViewHolder(View itemView) {
        super(itemView);
    }

    private static int[][] imageSizes; // [slot][width,height]. slots for 2, 3, 4 and any other image count

    /**
     * Clears the size table, the grid layout cache and the style config together, so the next bind
     * recomputes every slot under the current style.
     */
    public static void releaseCache() {
        imageSizes = null;
        MultiImageView.clearLayoutCache();
        AppStyleConfig.getInstance().reset();
    }

    private void computeImageSizes() {
        if (null == imageSizes) {
            imageSizes = new int[4][];
        }
        // Every slot is the screen width less 24dp; only the heights differ.
        int width = DeviceInfo.getScreenWidth(getContext()) - DeviceInfo.dpToPx(getContext(), 24.0F);
        // Each slot is filled only when empty, so the first context and style stay in effect until
        // releaseCache.
        if (null == imageSizes[0]) {
            if (AppStyleConfig.getInstance().isListNew()) {
                imageSizes[0] = new int[]{width, DeviceInfo.dpToPx(getContext(), 235.0F)};
            } else {
                imageSizes[0] = new int[]{width, (int) getContext().getResources().getDimension(R.dimen.news_two_img_height)};
            }
        }

        if (null == imageSizes[1]) {
            if (AppStyleConfig.getInstance().isListNew()) {
                imageSizes[1] = new int[]{width, DeviceInfo.dpToPx(getContext(), 235.0F)};
            } else {
                imageSizes[1] = new int[]{width, (int) getContext().getResources().getDimension(R.dimen.news_three_img_height)};
            }
        }

        if (null == imageSizes[2]) {
            imageSizes[2] = new int[]{width, DeviceInfo.dpToPx(getContext(), 235.0F)};
        }

        if (null == imageSizes[3]) {
            imageSizes[3] = new int[]{width, DeviceInfo.dpToPx(getContext(), 254.0F)};
        }

    }

    @Override
    protected ImageItem getFirstImage(NewsItem newsItem) {
        // Returning an empty item keeps the parent's single-image load from drawing anything.
        return new ImageItem();
    }

    private List<ImageItem> onBindExtra(NewsItem newsItem) {
        return newsItem.images;
    }

    private void configureGrid(int count) {
        // The old style shows at most 3 images and sizes by min(count, 3); the new style allows 5
        // and sizes by the true count. Example: 4 images in the old style use the 3-image slot
        // (news_three_img_height), while in the new style they use the 4-image slot (235dp).
        if (!AppStyleConfig.getInstance().isListNew()) {
            multiImageView.setMaxImageCount(3);
            if (count > 3) {
                count = 3;
            }
        } else {
            multiImageView.setMaxImageCount(5);
        }
        int[] sizes = getImageSizes(count);
        ViewGroup.LayoutParams params = multiImageView.getLayoutParams();
        params.width = sizes[0];
        params.height = sizes[1];
        multiImageView.setLayoutParams(params);
        multiImageView.setViewSize(sizes[0], sizes[1]);
    }

    @Override
    public View getExtraView() {
        return multiImageView;
    }

    @Override
    public void bind(int position, NewsItem item) {
        super.bind(position, item);
        computeImageSizes();
        List<ImageItem> images = onBindExtra(item);
        configureGrid(images.size());
        if (multiImageView != null) {
            multiImageView.setImageItems(images);
        }
    }

    protected int[] getImageSizes(int imageCount) {
        if (imageSizes != null) {
            // Counts 2, 3 and 4 have their own slots; 0, 1, and 5 or more share the last one
            // (254dp).
            switch (imageCount) {
                case 2:
                    return imageSizes[0];
                case 3:
                    return imageSizes[1];
                case 4:
                    return imageSizes[2];
                default:
                    return imageSizes[3];
            }
        } else {
            // Before the table exists, the grid is sized to zero.
            return new int[]{0, 0};
        }
    }
}
