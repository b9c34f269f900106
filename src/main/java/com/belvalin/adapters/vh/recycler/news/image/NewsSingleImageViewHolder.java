/*
 * For type-11 items that have images, sizes the image to the screen width less 30dp, keeping the
 * image's aspect ratio, and marks the item visited. Other items are marked unvisited and left
 * unsized, and then the parent binds as usual.
 */
package com.belvalin.adapters.vh.recycler.news.image;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.utils.DeviceInfo;

public class NewsSingleImageViewHolder extends NewsImageViewHolder {

    /**
     * Static 30dp offset in pixels, computed once; -1 means unset.
     */
    private static int singleImageWidthOffset = -1;

    public NewsSingleImageViewHolder(View itemView) {
        super(itemView);
        if (singleImageWidthOffset == -1) {
            singleImageWidthOffset = DeviceInfo.dpToPx(getContext(), 30.0F);
        }
    }

    private void resizeImage(ImageView imageView, ImageItem image) {
        int displayWidth = DeviceInfo.getScreenSize(getContext()).x - singleImageWidthOffset;
        // Integer math keeps the aspect ratio. Example: a 600×400 image on a 1080px-wide screen
        // with 30dp = 90px gives width 990 and height 400*990/600 = 660.
        int displayHeight = image.height * displayWidth / image.width;
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(displayWidth, displayHeight);

        imageView.setLayoutParams(imageViewParams);
    }

    @Override
    public void bind(int position, NewsItem item) {
        // Sizing and the visited flag are set before super.bind, so the parent bind sees them.
        if (item.type == 11 && item.images.size() > 0) {
            resizeImage(imageView, item.images.get(0));
            visited = true;
        } else {
            visited = false;
        }
        super.bind(position, item);
    }
}
