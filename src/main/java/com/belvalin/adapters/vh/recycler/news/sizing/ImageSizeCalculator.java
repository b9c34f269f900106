/*
 * Scales a news image to the pixel size it is shown at, never wider than the screen minus a 30dp
 * margin and keeping its aspect ratio. The single shared instance caches the device density dpi in
 * screenWidth on first use.
 */
package com.belvalin.adapters.vh.recycler.news.sizing;

import android.content.Context;
import android.graphics.Point;

import com.belvalin.beans.ImageItem;
import com.belvalin.utils.DeviceInfo;

public class ImageSizeCalculator {
    private static ImageSizeCalculator instance = new ImageSizeCalculator();

    int screenWidth;

    private ImageSizeCalculator(){

    }

    public static ImageSizeCalculator getInstance(){
        return instance;
    }

    public Point calculateSize( Context context, ImageItem image ){
        if( screenWidth == 0 ){
            screenWidth = DeviceInfo.getDensityDpi(context);
        }
        int pictureWidth = image.width;
        int pictureHeight = image.height;

        // minus padding : (15 * 2);
        int tempMargin = DeviceInfo.dpToPx(context, 30.0F);
        int maxWidth = DeviceInfo.getScreenSize(context).x - tempMargin;

        // Widths at or above that cached dpi take maxWidth, and smaller ones are converted from dp
        // and clamped. For example, 200x100 at dpi 480, with dpToPx giving 600 and maxWidth 990,
        // comes out as 600x300.
        if( pictureWidth >= screenWidth ){
            pictureWidth = maxWidth;
        } else {
            pictureWidth = DeviceInfo.dpToPx(context, pictureWidth);
            if( pictureWidth >= maxWidth ){
                pictureWidth = maxWidth;
            }
        }

        pictureHeight = (pictureWidth * image.height) / image.width;

        return new Point( pictureWidth, pictureHeight );
    }

}
