/*
 * Shows media icons as small round images in a row list, building each item view in code instead
 * of inflating a layout. Each bound row loads the media's icon URL through the shared image loader
 * and forwards taps to the base click listener with that media item.
 */
package com.belvalin.adapters.feed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvalin.adapters.vh.recycler.RecyclerViewHolder;
import com.belvalin.beans.NewsMedia;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.widgets.image.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CircleMediaAdapter extends BaseListAdapter<NewsMedia, CircleMediaAdapter.CircleMediaViewHolder> {

    @Override
    public CircleMediaViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    public CircleMediaViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        Context context1 = viewGroup.getContext();
        CircleImageView circleImageView = new CircleImageView(context1);
        // Each item is a 40 dp square with 5 dp on both sides, so one item takes 50 dp of row
        // width.
        int itemWidth = DeviceInfo.dpToPx(context1, 40.0F);
        int itemSpace = DeviceInfo.dpToPx(context1, 5.0F);
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(itemWidth, itemWidth);
        marginLayoutParams.leftMargin = itemSpace;
        marginLayoutParams.rightMargin = itemSpace;
        circleImageView.setLayoutParams(marginLayoutParams);
        return new CircleMediaViewHolder(circleImageView);
    }

    @Override
    protected void bindItem(CircleMediaViewHolder holder, int position, NewsMedia item) {
        // Passing the holder's view lets the loader put the icon from the URL into it, using the
        // media display options.
        ImageLoader.getInstance().displayImage(item.iconUrl, holder.imageView, ImageOptions.getMediaOptions());
        bindClickListener(holder,item);
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike getItem, get throws for an out-of-range position. mediaType becomes the view
        // type, but createItemViewHolder builds the same view for every type.
        NewsMedia newsMedia = getItems().get(position);
        return newsMedia.mediaType;
    }

    public static class CircleMediaViewHolder extends RecyclerViewHolder  {
        public ImageView imageView;

        /**
         * The item view itself is the image view, so no child lookup is needed.
         */
        public CircleMediaViewHolder(ImageView view) {
            super(view);
            this.imageView = view;
        }

    }

}
